/*
 * Main screen that lists treatises for a chosen category or a search query, with a right-side
 * category drawer and a parallax header. Start-up asks the API for categories, and parseCategories
 * fills the drawer and then requests the first page for the saved category. onDataLoaded passes
 * each reply to parseTreatises, which rebuilds one card per treatise. listMode (1 for a category,
 * 4 for search) decides how onDragEnd requests further pages. It sets loadingMore so that the next
 * parse appends instead of replacing. Each card gets download, open and expand listeners from
 * helper classes that receive this activity.
 */
package org.alvotor.apps.reatise;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.alvotor.apps.reatise.animation.PanelAnimationListener;
import org.alvotor.apps.reatise.animation.PanelState;
import org.alvotor.apps.reatise.animation.ScrollCallback;
import org.alvotor.apps.reatise.animation.ScrollDirection;
import org.alvotor.apps.reatise.api.DataCallback;
import org.alvotor.apps.reatise.api.TextbookApi;
import org.alvotor.apps.reatise.category.CategoryAdapter;
import org.alvotor.apps.reatise.download.AppUtils;
import org.alvotor.apps.reatise.download.BitmapCache;
import org.alvotor.apps.reatise.download.CategoryPrefs;
import org.alvotor.apps.reatise.download.DownloadTask;
import org.alvotor.apps.reatise.ui.AdvancedScrollView;
import org.alvotor.apps.reatise.ui.ExpandAnimation;
import org.alvotor.apps.reatise.ui.WidthAnimation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends AppCompatActivity implements View.OnClickListener,
                                                ScrollCallback,
                                                DataCallback {

    /**
     * Scroll view whose callbacks drive both the header parallax and the paging on drag end.
     */
    AdvancedScrollView scrollView;

	// 1: category list, 4: search results
	int listMode;
    /**
     * Backing list for the cards; parseTreatises clears it or appends to it, and
     * refreshTreatiseViews mirrors it on screen.
     */
    private ArrayList<Treatise> treatises;
    
	/**
	 * True while a next page is being requested; it makes parseTreatises append instead of clear,
	 * and it is reset once that reply has been parsed.
	 */
	boolean loadingMore;
    
	private TextView pageTitle;
    private EditText searchField;
    private ImageView menuButton,
							searchButton,
								searchCloseButton;

    private DrawerLayout drawerLayout;
    private MainDrawerToggle drawerToggle;

    private ViewGroup treatiseListParent;
	int listState;

    private ImageView headerPic, headerBlurred;
    /**
     * scrollOffset is the last scroll position and is saved in onSaveInstanceState; headerHeight
     * comes from a dimension resource and sets how far the list must scroll before the blurred
     * header is fully shown.
     */
    private int scrollOffset, headerHeight;
    
	TextbookApi treatiseLoader;

    /**
     * Set by the first back press; a second back press while it is still set finishes the
     * activity.
     */
    boolean exitPending;
    private InputMethodManager inputMethodManager;
    private String searchQuery;
    
    SharedPreferences.Editor prefsEditor;

    /**
     * Raw list of Category objects shared with the drawer adapter; it is cleared and refilled in
     * place so the adapter keeps seeing the same list.
     */
    ArrayList categories;
    CategoryAdapter categoryAdapter;
    
	SwipeRefreshLayout treatiseRefresh;
	SwipeRefreshLayout categoryRefresh;
	
	PowerManager.WakeLock wakeLock;
	ExpandAnimation progressAnimation;
	
	private Toolbar toolbar;

	/**
	 * Counts a task as running while it is queued (PENDING) or executing; a null or finished task
	 * gives false.
	 */
	boolean isTaskRunning(DownloadTask task) {
		if (task != null && (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Scales the saved blurred cover to the given width while keeping its aspect ratio, e.g. a
	 * 1000x500 bitmap at width 720 becomes 720x360; if the file cannot be decoded, the blurred
	 * view is left unchanged.
	 */
	void loadHeaderImage(int resizeTo){
		Bitmap imageBlurred = BitmapFactory.decodeFile(getFilesDir() + "bitmaped_image.png");
		if(imageBlurred != null){
			int calculatedHeight = (int) (((float) imageBlurred.getHeight() / imageBlurred.getWidth()) * resizeTo);			
			Bitmap headerBlur = Bitmap.createScaledBitmap(imageBlurred,
																resizeTo,
																calculatedHeight,
																	false);

			headerBlurred.setImageBitmap(headerBlur);
		}
	}
	
	/**
	 * The float division keeps the ratio from being truncated to an integer, e.g. a 1200-wide,
	 * 600-high bitmap at width 300 gives height 150.
	 */
	private int scaledHeight(Bitmap bm, int width){
		return (int) ((float) bm.getHeight() / bm.getWidth() * width);
	}
	
	private void updateHeaderOffset(int listOffset) {
		scrollOffset = listOffset;
		// The blurred header fades in over the first half of the header height: with headerHeight
		// 400, an offset of 100 gives alpha 0.5, and an offset of 200 or more gives 1.
		float factor = AppUtils.clamp((float) listOffset / (headerHeight / 2), 0, 1);
		
		headerBlurred.setAlpha(factor);
		// Both images move up at about half the scroll speed to give the parallax effect, e.g. an
		// offset of 190 moves them by -100 pixels.
		float yPos = (float) -listOffset / 1.9f;
		headerPic.setTranslationY(yPos);
		headerBlurred.setTranslationY(yPos);
	}
	
	/**
	* Refreshes the list of Treatise objects that exist as Views
	* to reflect the content of {@link #treatises}
	*/
	private void refreshTreatiseViews() {
	    // Remove all views from the layout except the first one
	    if (treatiseListParent != null && treatiseListParent.getChildCount() > 1) {
	        treatiseListParent.removeViews(1, treatiseListParent.getChildCount() - 1);
	    }

        // Every card is re-created in list order, so after a page is appended the earlier cards
        // are rebuilt too.
        for (Treatise treatise : this.treatises) {
            addTreatiseView(treatise);
        }
	}

    private void parseTreatises(String jsonString) {
        try {
            // A fresh load replaces the list, while a page requested by paging is appended; the
            // clear happens before parsing starts.
            if (!treatises.isEmpty() && !loadingMore) treatises.clear();
            JSONArray morsels = new JSONArray(jsonString);

            // A missing key or a wrong type throws and jumps to the catch, so the items of this
            // page that were already added stay in the list.
            for (int i = 0, l = morsels.length(); i < l; i++) {
                JSONObject morsel = morsels.getJSONObject(i);
                long id = morsel.getLong("id");
                String title = morsel.getString("title");
                String author = morsel.getString("author");
                String description = morsel.getString("description");
                String gender = morsel.getString("gender");
                String age = morsel.getString("age");
                String sets = morsel.getString("sets");
                String type = morsel.getString("type");
                String publisher = morsel.getString("publisher");
                int fileSize = morsel.getInt("file_size");
                // The extension is stored with a leading dot, e.g. "pdf" becomes ".pdf";
                // addTreatiseView strips it again for display and the MIME lookup.
                String fileType = "."+morsel.getString("file_type");
                String imagePath = morsel.getString("image_path");
                String downloadPath = morsel.getString("download_path");
                int downloadCnt = morsel.getInt("download_cnt");
                int score = morsel.getInt("score");

		        Treatise treatise = new Treatise(id, title, author, description,
										        gender, age, sets, type, publisher,
										        fileType, fileSize, imagePath, downloadPath,
										        downloadCnt, score);
				treatises.add(treatise);
			}

            refreshTreatiseViews();
        } catch (JSONException e) {
            Log.w("TreatiseLog", "Received malformed location data for TreatiseList (input= " + jsonString + ")", e);
	        Toast.makeText(this, this.getString(R.string.search_notfound_message), Toast.LENGTH_SHORT).show();

			// If an invalid response is sent by the server in search mode, we remove
			// current search results from the screen
			if (this.listMode == 4) {
				treatises.clear();
				refreshTreatiseViews();
			}
        }

		// Ends the paging state only after the new cards are in place; a failed page ends it too,
		// so the next fresh load replaces the list.
		if (this.loadingMore) {
			this.scrollView.setLoading(false);
			this.loadingMore = false;
		}
    }
    
    /**
     * Opens the file through a chooser of apps for its MIME type; an extension with no known MIME
     * type does nothing, and if no app is found the exception is only printed.
     */
    final void openFile(String filePath, String extension)
    {
    	try {
    		String mimeType = AppUtils.getMimeType(extension);
    		
    		if (mimeType != null) {
    			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    			// This replaces the constructor's action, so the intent is sent as ACTION_VIEW.
    			intent.setAction(android.content.Intent.ACTION_VIEW);
    			File file = new File(filePath);
    			intent.setDataAndType(Uri.fromFile(file), mimeType);
    			startActivity(Intent.createChooser(intent, "Open File"));
    		}
    	} catch (ActivityNotFoundException e) {
    		e.printStackTrace();
    	}
    }

    private View.OnClickListener createDetailsListener(LinearLayout detailsLayout,
                                                    TextView arrow,
                                                        TextView detailsText,
                                                            TextView descText){
        return new ExpandToggleListener( this,
                                            detailsLayout,
                                                arrow,
                                                    detailsText,
                                                        descText);
    }

    /**
     * The DownloadClickListener constructor takes filePath and treatiseId right after the URL, so
     * its argument order differs from this method's parameters; take care when adding one.
     */
    private View.OnClickListener createDownloadListener(TextView status,
                                                        CardView cardItem,
                                                            String downloadUrl,
                                                                LinearLayout progressLayout,
                                                                    ProgressBar progressBar,
                                                                        ImageView dlImage,
                                                                            LinearLayout dlLayout,
                                                                                ImageView openImage,
                                                                                    TextView typeSize,
                                                                                        String fileEx,
                                                                                            TextView downloadText,
                                                                                                String filePath,
                                                                                                    String fileExtension,
                                                                                                        long treatiseId){
        return new DownloadClickListener(this,
                                            status,
                                                cardItem,
                                                    downloadUrl,
                                                        filePath,
                                                            treatiseId,
                                                                progressLayout,
                                                                    progressBar,
                                                                        dlImage,
                                                                            dlLayout,
                                                                                openImage,
                                                                                    typeSize,
                                                                                        fileEx,
                                                                                            downloadText,
                                                                                                fileExtension);
    }

    private View.OnClickListener createOpenListener(String filePath, String fileExtension){
		return new TreatiseClickListener(this, filePath, fileExtension);
    }

    /**
     * Inflates one card without attaching it, fills it from the treatise, wires its listeners and
     * appends it as the last child of the list parent.
     */
    private void addTreatiseView(Treatise treatise) {
        ViewGroup container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.treatise_item, treatiseListParent, false);

        CardView cardItem = (CardView) container.findViewById(R.id.cardview_treatise_item);
        LinearLayout treatiseLayout = (LinearLayout) container.findViewById(R.id.layout_treatise);
        LinearLayout treatiseInfoLayout = (LinearLayout) container.findViewById(R.id.lyt_treatise_info);
        ImageView treatiseImage = (ImageView) container.findViewById(R.id.img_treatise_pic);
        TextView treatiseTitle = (TextView) container.findViewById(R.id.txt_treatise_title);
        TextView treatiseAuthor = (TextView) container.findViewById(R.id.txt_treatise_author);
        TextView treatiseDownloads = (TextView) container.findViewById(R.id.txt_treatise_dl_count);
        TextView treatiseScore = (TextView) container.findViewById(R.id.txt_treatise_score_count);
        TextView treatiseMore = (TextView) container.findViewById(R.id.txt_treatise_mor);
        LinearLayout treatiseDetailsLayout = (LinearLayout) container.findViewById(R.id.lyt_treatise_details);
        TextView treatiseDetailsText = (TextView) container.findViewById(R.id.txt_treatise_details);
        TextView treatiseDescription = (TextView) container.findViewById(R.id.txt_treatise_desc);
        LinearLayout treatiseDownload = (LinearLayout) container.findViewById(R.id.lyt_treatise_dl);
        ImageView treatiseDownloadIcon = (ImageView) container.findViewById(R.id.img_treatise_dl);
        TextView treatiseDownloadText = (TextView) container.findViewById(R.id.txt_treatise_dl);
        TextView treatiseSize = (TextView) container.findViewById(R.id.txt_treatise_size);
        ImageView treatiseOpenIcon = (ImageView) container.findViewById(R.id.img_treatise_open);
        LinearLayout progressLayout = (LinearLayout) container.findViewById(R.id.lyt_treatise_dl_container);
        ProgressBar progressBar = (ProgressBar) container.findViewById(R.id.prgs_treatise_dl);
        TextView statusText = (TextView) container.findViewById(R.id.txt_treatise_dl_info);

        cardItem.setCardElevation(2);
        // Measures the details area with exactly the card's current width and an unspecified
        // height, so its measured height is its full content height.
        treatiseDetailsLayout.measure(View.MeasureSpec.makeMeasureSpec(cardItem.getWidth(), View.MeasureSpec.EXACTLY),
                                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        AppUtils.applyTypeface(this, cardItem);
        
        // Only an image that is already cached is shown; without one the image view is hidden, so
        // building a card does not wait for an image.
        Bitmap image = BitmapCache.getBitmap(treatise.imagePath);
        if (image != null) {
        	treatiseImage.setVisibility(View.VISIBLE);
        	treatiseImage.setImageBitmap(image);
        } else {
        	treatiseImage.setVisibility(View.GONE);
        }

        String treatiseAuthorText = treatise.author;
        String treatiseAgeText = treatise.age;
        StringBuilder treatiseInfoText = new StringBuilder();

        // The author and age lines are joined by a newline only when both are present, e.g.
        // "Author: X" then "Age: 10"; the labels come from string resources.
        if(!isNullValue(treatiseAuthorText)){
            String textLabel = this.getString(R.string.treatise_author);
            treatiseInfoText.append(textLabel + ": "+ treatiseAuthorText);
        }
        if(!isNullValue(treatiseAgeText)){
            if(!isNullValue(treatiseAuthorText)){
                treatiseInfoText.append("\n");
            }
            String textLabel = this.getString(R.string.treatise_age);
            treatiseInfoText.append(textLabel + ": "+ treatiseAgeText);
        }

        treatiseTitle.setText(treatise.title);

        String infoText = treatiseInfoText.toString();
        // When both values are missing, the author view is hidden instead of showing an empty
        // line.
        if(TextUtils.isEmpty(infoText)) treatiseAuthor.setVisibility(View.GONE);
        else treatiseAuthor.setText(infoText);

        treatiseDownloads.setText(AppUtils.formatCount(treatise.downloadCount));
        treatiseScore.setText(AppUtils.formatCount(treatise.score));

        StringBuilder detailsText = new StringBuilder();
        String treatiseSetsText = treatise.sets;
        String treatisePublisherText = treatise.publisher;
        String treatiseTypeText = treatise.type;
        String treatiseDescText = treatise.description;

        if(!isNullValue(treatiseSetsText)){
            String textLabel = this.getString(R.string.treatise_sets);
            detailsText.append(textLabel + ": "+ treatiseSetsText);
        }
        if(!isNullValue(treatisePublisherText)){
            if(!isNullValue(treatiseSetsText)){
                detailsText.append("\n");
            }
            String textLabel = this.getString(R.string.treatise_publisher);
            detailsText.append(textLabel + ": "+ treatisePublisherText);
        }
        if(!isNullValue(treatiseTypeText)){
            // A newline goes before the type line only when sets or publisher already wrote a
            // line, so entries always have exactly one separator between them.
            if(!(isNullValue(treatiseSetsText) && isNullValue(treatisePublisherText))){
                detailsText.append("\n");
            }
            String textLabel = this.getString(R.string.treatise_type);
            detailsText.append(textLabel + ": "+ treatiseTypeText);
        }
        String detailstr = detailsText.toString();
        if(TextUtils.isEmpty(detailstr)) treatiseDetailsText.setVisibility(View.GONE);
        else treatiseDetailsText.setText(detailstr);

        if(!isNullValue(treatiseDescText)){
            treatiseDescription.setText(treatiseDescText);
        } else{
            treatiseDescription.setVisibility(View.GONE);
        }

        // Set actions for downloading files
        String extension = treatise.fileType;
        long treatiseId = treatise.id;
        // The local name joins the title, the id in parentheses and the dotted extension, e.g.
        // "Math", 12 and ".pdf" give "Math(12).pdf" in the download folder; the id keeps treatises
        // with equal titles apart.
        String filePath = Base.downloadDirPath + "/" + toFileName(treatise.title + "(" + treatiseId + ")" + extension);
        File treatiseFile = new File(filePath);
        // Every dot is removed, so ".pdf" gives "pdf"; fileExtension below is built the same way.
        String typeSize = extension.replace(".", "");
        // Being selected lets the label scroll if its layout uses marquee ellipsizing.
        treatiseDownloadText.setSelected(true);
        String fileExtension = treatise.fileType.replace(".", "");

        // If a file already exists at the expected path, the card becomes a green open button;
        // otherwise it is a blue download button showing the size followed by the type in
        // parentheses.
        if(treatiseFile.exists()) {
            treatiseDownload.setBackgroundResource(R.drawable.btn_selector_green);
            progressLayout.setVisibility(View.GONE);
            treatiseDownloadIcon.setVisibility(View.GONE);
            treatiseOpenIcon.setVisibility(View.VISIBLE);
            treatiseDownloadText.setText(getString(R.string.treatise_open));
            treatiseSize.setText("(" + typeSize + ")");
            treatiseDownload.setOnClickListener(createOpenListener(filePath, fileExtension));
        } else{
            treatiseDownload.setBackgroundResource(R.drawable.btn_selector_blue);
            treatiseOpenIcon.setVisibility(View.GONE);
            treatiseDownloadText.setText(getString(R.string.treatise_dl));
            treatiseSize.setText(AppUtils.formatFileSize(this, treatise.fileSize)  + "(" + typeSize + ")");
            treatiseDownload.setOnClickListener(createDownloadListener( statusText,
																            cardItem,
																            treatise.downloadPath,
																            progressLayout,
																            progressBar,
																            treatiseDownloadIcon,
																            treatiseDownload,
																            treatiseOpenIcon,
																            treatiseSize,
																            typeSize,
																            treatiseDownloadText,
																            filePath,
																            fileExtension,
																            treatiseId));
        }

        // Set the actions related with the dropdown details
        treatiseMore.setOnClickListener(createDetailsListener(treatiseDetailsLayout, treatiseMore, treatiseDetailsText, treatiseDescription));
        // The arrow text and the info row each get their own listener over the same views, so
        // tapping either one toggles the details.
        treatiseInfoLayout.setOnClickListener(createDetailsListener(treatiseDetailsLayout, treatiseMore, treatiseDetailsText, treatiseDescription));

        treatiseListParent.addView(container);
    }

    /**
     * Replaces both path separators with underscores so a title cannot add folders to the path,
     * e.g. "A/B" becomes "A_B".
     */
    private static String toFileName(String name) {
        return name.replace('/', '_').replace('\\', '_');
    }

    /**
     * Only the literal text "null" counts as missing; org.json's getString yields that text for a
     * JSON null, and an empty string counts as present.
     */
    private boolean isNullValue(String content){
        if(content.equals("null")){
            return true;
        } else return false;
    }

	/**
	* Creates the listener that handles clicks on the category list
	*/
	private AdapterView.OnItemClickListener createItemClickListener() {
		return new CategoryItemClickListener(this);
	}

	/**
	 * Gives the card-list spinner four colours and sets its end position 80 dp from the top.
	 */
	private void setupTreatiseRefresh() {
	    treatiseRefresh.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_dark),
											    getResources().getColor(android.R.color.holo_green_dark),
											    getResources().getColor(android.R.color.holo_orange_dark),
											    getResources().getColor(android.R.color.holo_red_dark));
		treatiseRefresh.setProgressViewOffset( false, 0, AppUtils.dpToPx(this, 80) );
        treatiseRefresh.setOnRefreshListener(new MainRefreshListener(this));
	}
	
	private void setupCategoryRefresh() {
	    categoryRefresh.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_dark),
											    getResources().getColor(android.R.color.holo_green_dark),
											    getResources().getColor(android.R.color.holo_orange_dark),
											    getResources().getColor(android.R.color.holo_red_dark));
	    // Pulling the drawer list uses its own listener, separate from the card list's.
	    categoryRefresh.setOnRefreshListener(new ReloadRefreshListener(this));
	}
	
    /**
     * The drawer sits on the right edge; the menu button and the menu key both call this to open
     * it, or to close it if it is open.
     */
    private void toggleDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            closeDrawer();
        }
    }

    final void closeDrawer(){
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

	/**
	 * Reads the query and rejects an empty one with a toast; otherwise it switches to search mode,
	 * shows the spinner and requests the first result page at offset 0.
	 */
	final void performSearch() {
		this.searchQuery = this.searchField.getText().toString();
		
		if (TextUtils.isEmpty(this.searchQuery)) {
	        Toast.makeText(this, this.getString(R.string.search_empty_message), Toast.LENGTH_SHORT).show();
		} else {
			hideKeyboard();
			
			this.listMode = 4;
			// Clearing loadingMore here makes the next parse replace the list instead of appending
			// to cards from the previous mode.
			this.loadingMore = false;
			this.scrollView.setLoading(false);

			this.treatiseRefresh.setRefreshing(true);
			this.treatiseLoader.search(this, this.searchQuery, 0);
			// Returns to the top so the new results start in view.
			this.scrollView.scrollVerticallyTo(0);
		}
	}
	
	private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}
	
	/**
	 * Hides the keyboard, clears the text and shrinks the field to width 1 over 400 ms; a
	 * PanelAnimationListener in CLOSE state gets the field, close button, title and menu button.
	 */
	final void closeSearch() {
		hideKeyboard();
		
		WidthAnimation anim = new WidthAnimation(searchField, 1);
		anim.setDuration(400);
		anim.setAnimationListener(new PanelAnimationListener(searchField, searchCloseButton, pageTitle, menuButton, PanelState.CLOSE));
		searchField.setText("");
		searchField.startAnimation(anim);
	}

	final void setPageTitle(String title) {
		pageTitle.setText(title);
	}

	@Override
	public void onPositionChanged(int scrollPosition, boolean firstScroll, boolean dragging) {
		updateHeaderOffset(scrollPosition);
	}

	@Override
	public void onLoadingChanged(boolean loading, int mode) {
        // Each spinner follows the loading state of its own requests.
        switch( mode ) {
            case 0: // categories
                // Modes other than 0 and 1 are ignored here.
                categoryRefresh.setRefreshing(loading);
                break;
            case 1: // treatises
                treatiseRefresh.setRefreshing(loading);
                break;
        }
	}

	@Override
	public void onDataLoaded(String data, int mode) {
		// Routes a reply by mode: 1 and 4 both stop the card spinner and parse treatises, 0 stops
		// the drawer spinner and parses categories, and a null reply goes to onError.
		if(data != null) {
			switch( mode ) {
				case 1: // treatises
					treatiseRefresh.setRefreshing(false);
					parseTreatises(data);
					break;
	
				case 4: // search results
					treatiseRefresh.setRefreshing(false);
					parseTreatises(data);
					break;
	
				case 0: // categories
					categoryRefresh.setRefreshing(false);
					parseCategories(data);
					break;
			}
		} else {
			onError("date is null");
		}
	}

	@Override
	public void onError(String message) {
		// Posting to the shared handler runs the spinner and logging work on that handler's
		// thread, whichever thread reports the error.
		Base.mainHandler.post(new StopRefreshLogRunnable(this, message));
	}

	@Override
	public void onDirectionChanged(ScrollDirection scrollDirection) { }

	/**
	 * Rebuilds the drawer categories, then restores the saved category's title where the list holds
	 * it and loads its first page; this runs even when parsing failed.
	 */
	public void parseCategories(String jsonString) {
		try {
			// The list is cleared in place because the adapter holds this same instance.
			if (!categories.isEmpty()) categories.clear();
			JSONArray itemArray = new JSONArray(jsonString);

			for (int i = 0, l = itemArray.length(); i < l; i++) {
			    JSONObject item = itemArray.getJSONObject(i);

				int id = item.getInt("id");
	            String title = item.getString("title");
	            int count = item.getInt("cnt");

	            categories.add(new Category(id, title, count));
			}

			categoryAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			Log.w("TreatiseLog", "Received malformed location data for CategoryList (input=" + jsonString + ")", e);
		}

		// The saved id chooses which list to load, while the saved position indexes the drawer
		// list for the title.
		int categoryId = CategoryPrefs.getSelectedCategoryId(this);
		int categoryPosition = CategoryPrefs.getSelectedCategoryPosition(this);

		// The title stays as it is when the saved position is not inside the new category list.
		if (categoryPosition < categories.size()) setPageTitle(((Category) categories.get( categoryPosition )).title);
		
		treatiseRefresh.setRefreshing(true);
		treatiseLoader.loadList(this, categoryId, 0);
	}

	@Override
	public void onLoadFailed() {
		// Posted to the shared handler so the failure handling runs on its thread.
		Base.mainHandler.post(new LoadFailedRunnable(this));
	}

	@Override
	public void onDragStart() { }

	/**
	 * Runs when a drag on the list ends and asks for the next page, using the current card count
	 * as the offset, e.g. 20 cards on screen request offset 20; other modes do nothing.
	 */
	@Override
	public void onDragEnd() {
		int currentCount = treatises.size();

		switch (listMode) {
			case 1:
				int categoryId = CategoryPrefs.getSelectedCategoryId(this);
				int categoryPosition = CategoryPrefs.getSelectedCategoryPosition(this);
				// A category missing from the list has no known total, so paging goes on as in search.
				int categoryTotal = categoryPosition < categories.size()
						? ((Category) categories.get(categoryPosition)).count : Integer.MAX_VALUE;

				scrollView.setLoading(true);

				// E.g. a category of 45 with 40 cards loaded requests offset 40; once 45 are
				// loaded, no request is made.
				if (currentCount < categoryTotal) {
					this.loadingMore = true;
					treatiseRefresh.setRefreshing(true);
					treatiseLoader.loadList(this, categoryId, currentCount);
				}
				break;

			case 4:
				scrollView.setLoading(true);
				// Search has no known total, so each drag end asks for another page.
				this.loadingMore = true;
				treatiseRefresh.setRefreshing(true);
				treatiseLoader.search(this, this.searchQuery, currentCount);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.img_menu:
				toggleDrawer();
				break;
				
			case R.id.img_search:
				// The search button opens the field when it is hidden and runs the search when it
				// is already shown.
				if (searchField.getVisibility() == View.GONE) {
					// Starting at width 1 lets WidthAnimation grow the field from almost nothing.
					searchField.getLayoutParams().width = 1;
					searchField.setVisibility(View.VISIBLE);
					inputMethodManager.showSoftInput(searchField, InputMethodManager.SHOW_FORCED);
					
					// The target width fills the toolbar minus both buttons, e.g. 1080 - (144 +
					// 144) = 792 pixels.
					int targetWidth = toolbar.getWidth() - (searchButton.getWidth()+(menuButton.getWidth()));
					WidthAnimation anim = new WidthAnimation(searchField, targetWidth);			
					anim.setDuration(400);
					anim.setAnimationListener(new PanelAnimationListener(searchField, searchCloseButton, pageTitle, menuButton, PanelState.OPEN));
					searchField.startAnimation(anim);
				} else {
					performSearch();
				}
				break;
				
			case R.id.img_search_close:
				closeSearch();
				break;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The drawer toggle needs configuration changes forwarded to keep its indicator in step.
	    drawerToggle.onConfigurationChanged(newConfig);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main);

		treatiseRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_treatise);
        categoryRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_category);
		
		setupTreatiseRefresh();
		setupCategoryRefresh();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle gets a new Toolbar that is not part of the layout, not the one found below.
        drawerToggle = new MainDrawerToggle(this, this, drawerLayout, new Toolbar(this), R.string.on, R.string.off);
        drawerLayout.setDrawerListener(drawerToggle);

        SharedPreferences preferences = CategoryPrefs.getPreferences(this);
        this.prefsEditor = preferences.edit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);

		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}

        menuButton = (ImageView) findViewById(R.id.img_menu);
		pageTitle = (TextView) findViewById(R.id.txt_page_title);
        AppUtils.applyTypeface(this, pageTitle);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        
        // Load the blurred and the default header image versions
        headerPic = (ImageView) findViewById(R.id.img_header_pic);
        headerBlurred = (ImageView) findViewById(R.id.img_header_blurred);
        
        int width = AppUtils.getScreenWidth(this);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.header_main);
        // The default header is scaled to the screen width while keeping its aspect ratio.
        Bitmap header = Bitmap.createScaledBitmap(bm, width, scaledHeight(bm, width), false);
        headerPic.setImageBitmap(header);

        final File file = new File(getFilesDir() + "bitmaped_image.png");
        // CoverImageTask runs on a separate thread with the cover file and the screen width, so
        // the UI thread is not blocked.
        new Thread(new CoverImageTask(this, file, width)).start();

        // Set the listeners for the search
        searchButton = (ImageView) findViewById(R.id.img_search);
        searchCloseButton = (ImageView) findViewById(R.id.img_search_close);
        searchField = (EditText) findViewById(R.id.edt_search);
		searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
		menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
		searchCloseButton.setOnClickListener(this);

        // The screen starts in category mode.
        listMode = 1;
        treatiseLoader = new TextbookApi();

        categories = new ArrayList();
        // Requests the categories; parseCategories then loads the first page of treatises for the
        // saved category.
        treatiseLoader.loadSets(this);

        ListView categoryList = (ListView) findViewById(R.id.lst_category);
        categoryAdapter = new CategoryAdapter(this, categories);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setOnItemClickListener(createItemClickListener());

        // Usual initializations
        treatiseListParent = (ViewGroup) findViewById(R.id.lyt_treatise_list_parent);
        treatises = new ArrayList<>();

        scrollView = (AdvancedScrollView) findViewById(R.id.scrl_treatise);
        scrollView.setScrollViewCallbacks(this);

        if (savedInstanceState != null) {
            // On recreation the header is reset to the unscrolled position.
            onPositionChanged(0, false, false);
        }

        findViewById(R.id.drawer_about).setOnClickListener(new AboutClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean pressed = false;

        // The menu key toggles the drawer and counts as handled; other keys go to the default
        // handling.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            toggleDrawer();
            pressed = true;
        } else {
            pressed = super.onKeyDown(keycode, e);
        }
        
        return pressed;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise the first press shows a toast and sets
        // exitPending, and a second press finishes the activity.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
        	if (!exitPending) {
        		exitPending = true;
        		Toast.makeText(this, this.getString(R.string.app_exit_message), Toast.LENGTH_SHORT).show();
        		// new Handler() binds to the looper of the calling thread, here the UI thread, and
        		// the runnable is posted to run after 2000 ms.
        		new Handler().postDelayed(new ResetExitRunnable(this), 2000);
        	} else {
	            finish();
	        }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after the activity's state has been restored.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        // Saves the current header offset under this key.
        outBundle.putInt("org.alvotor.apps.reatise.utils.SCROLL_STATE", this.scrollOffset);
    }

}
