/*
 * Plays the audio tracks of one selected story and shows its description. onCreate reads the story
 * and resume data from the launching intent, then either waits for an interstitial ad to close or
 * fail (when online) or calls initViews at once. initViews wires the controls and starts
 * StoryLoadTask, which fetches the story's XML feed in the background, fills description and
 * stories, and on the UI thread renders the description and starts the track at currentIndex
 * through AudioPlayerController. The controller and the activity share the mediaPlayer,
 * currentIndex and stories fields. Menu actions toggle a favourite in a local SQLite database,
 * open a sleep-timer dialog, or download the current track with DownloadTask.
 */
package com.dallavan.audiobooks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import com.storyapp.core.SleepTimer;
import com.storyapp.core.SleepTimerDialogListener;
import com.storyapp.core.TimeFormatter;
import app.util.AdBannerHelper;
import app.util.AppConfig;
import app.util.Marker;
import app.util.NetworkChecker;
import app.common.core.model.Story;
import com.storyapp.core.model.StoryItem;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActivityPlayStory extends AppCompatActivity implements View.OnClickListener {
	/**
	 * First track index; next, previous and auto-advance all wrap around to or from it.
	 */
	public static final int START_INDEX = 0;	
	public WebView descriptionView;
	public SQLiteDatabase database;
	public Story selectedStory; 
	public ArrayList<StoryItem> stories; 
	/**
	 * Position in stories of the track being played; the wraparound in onClick and playNextStory
	 * keeps it between 0 and stories.size() - 1.
	 */
	public int currentIndex = START_INDEX;   
	public ImageButton playButton;	
	public ImageButton nextButton;
	public NetworkChecker connectionChecker = new NetworkChecker(this);	
	/**
	 * Starts as the literal text "NULL"; StoryLoadTask overwrites it with the feed text, which is
	 * null if the feed could not be read.
	 */
	public String description = "NULL"; 
	public AppConfig storyDbHelper;
	/**
	 * When true, the first togglePlayback resumes at playPausePosition instead of starting from
	 * zero; togglePlayback clears it so later calls take the normal path.
	 */
	public boolean isHeardRecentBook;
	public Marker storyRepository;
	/**
	 * Set by the favourite menu action; back and home return result code 1 when it is set,
	 * otherwise 0.
	 */
	public boolean favoriteChanged = false;
	
	/** Happens when selected start listening */ 
	public MediaPlayer mediaPlayer = null; 
	public SleepTimer sleepTimer;
	public RelativeLayout playInfoLayout;
	public TextView cancelText, timeText;
	/**
	 * Playback position in milliseconds, first taken from the intent, then saved on each pause and
	 * used by seekTo on resume.
	 */
	public int playPausePosition = 0;

	/**
	 * Created in initViews, so it stays null until the ad flow finishes or the device is offline;
	 * onDestroy and the exit handlers check for null.
	 */
	public AudioPlayerController audioPlayer = null;

	public StoryLoadTask storyLoader;
	
	public FrameLayout adContainer;
	public AdBannerHelper adBannerLoader;
	
	public InterstitialAd interstitialAd;
	/**
	 * Shared by the loading task, the download task and the ad listener; each showLoadingDialog
	 * call replaces it, so only the most recent dialog can be dismissed through this field.
	 */
	public ProgressDialog progressDialog;
	
	//------------------------
	// This method is for Init progress Dialog
	@SuppressWarnings("deprecation")
    public final void showLoadingDialog()
	{
		// A new dialog is built on every call. It is not indeterminate, so DownloadTask's
		// setProgress can show a percentage.
		progressDialog = new ProgressDialog(this , AlertDialog.THEME_HOLO_LIGHT);
	    progressDialog.setTitle("Audio Books");
	    progressDialog.setMessage("Loading...");	    
	    progressDialog.setIndeterminate(false);  
	    progressDialog.show();	    
	}
	
	//------------------------
	// This method is for loading description from server
	private void startLoadingDescription(){
		// A fresh task is created on each call because an AsyncTask instance can be executed only
		// once.
		storyLoader = new StoryLoadTask(this);
		storyLoader.execute();
	}
	
	public class StoryLoadTask extends AsyncTask<String, Void, Void>{
		public StoryLoadTask(Context ctx){
			
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work; onPostExecute dismisses this
			// dialog.
			showLoadingDialog();
		}

		@Override
		public Void doInBackground(String... params) {
			// Built from the story's file name; the description pass and the track pass below each
			// fetch and parse this URL separately.
			String xmlUrl = "http://books.example/audiobooksnew/" + selectedStory.fileName;
			
			// Read the story description from the feed
			NodeList descriptionNodes = null;
			try {
				URL url = new URL(xmlUrl);
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(url.openStream()));
				// normalize merges adjacent text nodes, so item(0) of an element's child nodes
				// holds its whole text.
				document.getDocumentElement().normalize();
				descriptionNodes = document.getElementsByTagName("description");
			} catch (Exception e) {
			}
			String rawDescription;
			// A failed fetch or parse leaves the description null. Otherwise it starts empty, and
			// the last description element with readable content text wins: with two such elements
			// whose contents are A and B, the result is B.
			if (descriptionNodes == null) {
				rawDescription = null;
			} else {
				rawDescription = "";
				for (int i = 0; i < descriptionNodes.getLength(); i++) {
					Node node = descriptionNodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						try {
							// The chain throws when content is missing or has no text; the
							// exception is caught, so that element leaves the previous value in
							// place.
							rawDescription = element.getElementsByTagName("content").item(0).getChildNodes().item(0).getNodeValue();
						} catch (Exception e) {
						}
					}
				}
			}
			
			description = rawDescription;
			
			// Read the track list from the feed
			ArrayList<StoryItem> items = new ArrayList<StoryItem>();
			NodeList itemNodes = null;
			try {
				URL url = new URL(xmlUrl);
				Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(url.openStream()));
				document.getDocumentElement().normalize();
				itemNodes = document.getElementsByTagName("item");
			} catch (Exception e) {
			}
			// If the second fetch fails, stories becomes null. A single item with no title or
			// mp3Link is skipped, while the other items are kept.
			if (itemNodes == null) {
				items = null;
			} else {
				for (int i = 0; i < itemNodes.getLength(); i++) {
					Node node = itemNodes.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						try {
							String title = element.getElementsByTagName("title").item(0).getChildNodes().item(0).getNodeValue();
							String mp3Link = element.getElementsByTagName("mp3Link").item(0).getChildNodes().item(0).getNodeValue();
							items.add(new StoryItem(title, mp3Link));
						} catch (Exception e) {
						}
					}
				}
			}
			
			// Written on the background thread and read on the UI thread only after onPostExecute
			// starts.
			stories = items;
			
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			// Runs even when the feed failed, so the title and author still show.
			loadDescription();
			// With no tracks there is nothing to play, and onClick ignores the navigation buttons.
			if (stories == null || stories.isEmpty()) return;
			 
			// audioPlayer was created in initViews before this task started. Because isPlaying is
			// still false, this call starts the current track, or resumes at playPausePosition
			// when isHeardRecentBook is set.
			audioPlayer.togglePlayback(getCurrentMp3Url());
			// togglePlayback() both starts and pauses playback
			playButton.setImageResource(audioPlayer.isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
		}
		
		
	}
	
	public final void loadDescription(){
		// Title, author and description are inserted directly into the markup. The assets base URL
		// lets the relative common.css link resolve from the app's assets.
		String contentWrapper = 
				"<html><link rel=\"stylesheet\" href=\"common.css\" />" 
			+"<div class=\"title\">"+selectedStory.title+"</div>" 
			+"<div class=\"author\">"+selectedStory.author+"</div>" 
			+"<body><p>"+description + "</p></body></html>";
		descriptionView.loadDataWithBaseURL("file:///android_asset/", contentWrapper, "text/html", "UTF-8",null);
		// Resets the view to the top for each newly rendered description.
		descriptionView.scrollTo(0, 0);
		WebSettings webSettings = descriptionView.getSettings();  
		webSettings.setBuiltInZoomControls(true);  
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_story_layout);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The launching intent must carry a bundle extra holding a serializable Story, plus the
		// IsHeardRecentBook flag and the PlayPausePosition value.
		Bundle storyData = getIntent().getBundleExtra("SelectedStory");  
		selectedStory = (Story) storyData.getSerializable("SelectedStory");  	
		isHeardRecentBook = storyData.getBoolean("IsHeardRecentBook");
		playPausePosition = storyData.getInt("PlayPausePosition");
		getSupportActionBar().setTitle(selectedStory.title);
		
		// When online, view setup waits for the ad listener: initViews runs when the ad fails or
		// is closed. When offline, setup runs at once.
		if(connectionChecker.isOnline() == true){

			showLoadingDialog();		


			MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
			
			interstitialAd = new InterstitialAd(this);	
			interstitialAd.setAdUnitId(getString(R.string.adsPopupID));
			interstitialAd.loadAd(new AdRequest.Builder().build());
			interstitialAd.setAdListener(new AdListener() {

				
				@Override
				public void onAdLoaded() {
					// Code to be executed when an ad finishes loading.
					interstitialAd.show();
					if(interstitialAd.isLoaded()){
						if (progressDialog != null)
							progressDialog.dismiss();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Code to be executed when an ad request fails.
					if (progressDialog != null) 
						progressDialog.dismiss();
					// After load fail Ad, initialize views
					initViews();
				}

				@Override
				public void onAdClosed() {
					if (progressDialog != null) 
												
						progressDialog.dismiss();
					// After close Ad, initialize views
					
					initViews();
					
				}
			});
			
			
		} else {	
			
			initViews();
			
		}
			
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the sleep countdown and stops the self-reposting progress runnable before the
		// player is released, so the runnable does not read a released player every 100 ms.
		if (sleepTimer != null && sleepTimer.countDownSleepTimer != null) sleepTimer.countDownSleepTimer.cancel();
		if (audioPlayer != null) audioPlayer.handler.removeCallbacks(audioPlayer.progressRunnable);
		if (mediaPlayer != null) mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_play_story_menu, menu);
		return true;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Stops playback, reports whether the favourite changed, and closes with the slide
		// animation.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(audioPlayer != null && mediaPlayer != null){
				if(mediaPlayer.isPlaying()){mediaPlayer.stop();}					
			}
			if(favoriteChanged){
				setResult(1);
			}else{
				setResult(0);
			}
			finish();
			overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_right_to_left);}
		return super.onKeyDown(keyCode, event);	
	}
	
	@Override
	  public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
          case android.R.id.home:
          	// Same exit steps as the back key.
          	if(audioPlayer != null && mediaPlayer != null){
          		if(mediaPlayer.isPlaying()){mediaPlayer.stop();}					
          	}
          	if(favoriteChanged){
          		setResult(1);
          	}else{
          		setResult(0);
          	}
          	finish();
          	overridePendingTransition(R.anim.anim_left_to_right, R.anim.anim_right_to_left);
              break;
          case R.id.action_set_time_turn_off:
      		// A new SleepTimer is built on each selection; it shows its countdown in timeText
      		// inside playInfoLayout and is handed the current mediaPlayer.
      		sleepTimer = new SleepTimer(playInfoLayout, this, null, null, timeText, mediaPlayer);
      		Dialog dialog = new Dialog(sleepTimer.context);
      		dialog.setContentView(R.layout.mydialog);
      		dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);
      		dialog.setTitle("Turn of after");
      		dialog.findViewById(R.id.dialogButton).setOnClickListener(new SleepTimerDialogListener(sleepTimer, dialog));
      		dialog.show();
              break;
          case R.id.action_favorite:
        	  // Needs the database opened in initViews. This step adds or removes the Favorite row
        	  // for the category and story ids, then mirrors the flag into the story's row in
        	  // Stories. For example, category 3 and story 12 delete or insert the row with
        	  // CategoriID 3 and StoryID 12.
        	  favoriteChanged = true;
	          if (selectedStory.isFavorite) {
	        	  selectedStory.isFavorite = false;
	        	  database.delete("Favorite", "CategoriID=? and StoryID=?",
	        			  new String[]{Integer.toString(selectedStory.categoryId), Integer.toString(selectedStory.storyId)});
	        	  item.setTitle("Favorite Book");
	          } else {
	        	  selectedStory.isFavorite = true;
	        	  ContentValues favoriteValues = new ContentValues();
	        	  favoriteValues.put("CategoriID", Integer.valueOf(selectedStory.categoryId));
	        	  favoriteValues.put("StoryID", Integer.valueOf(selectedStory.storyId));
	        	  database.insert("Favorite", null, favoriteValues);
	        	  item.setTitle("Unfavorite Book");
	          }  
	          ContentValues storyValues = new ContentValues();
	          storyValues.put("IsFavorite", Boolean.valueOf(selectedStory.isFavorite));
	          database.update("Stories", storyValues, "CategoriID=? and id=?",
	        		  new String[]{Integer.toString(selectedStory.categoryId), Integer.toString(selectedStory.storyId)});	    		  
	          break;
          case R.id.action_download:
        	  // getCurrentMp3Url returns an empty string when no tracks are loaded, so the length
        	  // check skips the download in that case.
        	  String mp3Link = getCurrentMp3Url();
  			if (mp3Link.trim().length() > 0) {
  				new DownloadTask().execute(mp3Link);
  			}		
          default:
              break;
      }
      return super.onOptionsItemSelected(item);
  }	 

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The title is recomputed from isFavorite each time the menu is prepared, so it matches
		// the toggle done in onOptionsItemSelected.
		MenuItem item = menu.findItem(R.id.action_favorite); 
        if (selectedStory.isFavorite) {
            item.setTitle("Unfavorite Book"); 
        } else {
        	item.setTitle("Favorite Book"); 
        }		
		return super.onPrepareOptionsMenu(menu);
	}	
	
	public class DownloadTask extends AsyncTask<String, String, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog();
		}

		@Override
		public String doInBackground(String... params) {
			int count;
			try {
				// The connection is used only to read the content length; the data itself comes
				// from a second stream opened with url.openStream.
				URL url = new URL(params[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				int lenghtOfFile = conexion.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);
				
				// The file takes the last path segment of the URL as its name and is written to
				// the root of external storage; a link ending in part1.mp3 is saved as part1.mp3.
				OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + params[0].substring(params[0].lastIndexOf('/') + 1));

				// Reads in 1 KB chunks and publishes a cumulative percentage: with a length of
				// 2,000,000 bytes, after 500,000 bytes the progress is 500,000 * 100 / 2,000,000 =
				// 25.
				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();
				// closing streams
				output.close();
				// Any failure is swallowed, and onPostExecute still dismisses the dialog.
				input.close();

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public void onProgressUpdate(String... progress) {
			// The percentage travels as a String and is parsed back to an int for the dialog.
			progressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		public void onPostExecute(String unused) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog.cancel();
			}			
		}
	}
	
	/**
	 * An inner class that reads and writes the outer activity's mediaPlayer, currentIndex,
	 * stories, playButton and playPausePosition. It takes its views from the context it is given
	 * and owns the seek-bar progress loop.
	 */
	public class AudioPlayerController extends Activity implements SeekBar.OnSeekBarChangeListener {
		public TimeFormatter timeFormatter = new TimeFormatter();
		public SeekBar seekBar;
		public Handler handler = new Handler();
		public boolean isPlaying = false;
		public final Context context;
		public TextView totalTimeView;
		public TextView currentTimeView;
		/**
		 * Every 100 ms, updates both time labels and sets the seek bar to a percentage computed
		 * from whole seconds. For a duration of 200,000 ms at position 50,500 ms, that is 50 / 200
		 * * 100 = 25. It reposts itself until removeCallbacks is called.
		 */
		public Runnable progressRunnable = new Runnable() {
		    @Override
		    public void run() {
		        long duration = mediaPlayer.getDuration();
		        long currentPosition = mediaPlayer.getCurrentPosition();

		        totalTimeView.setText(""+timeFormatter.format(duration));
		        currentTimeView.setText(""+timeFormatter.format(currentPosition));

		        int totalTimeSeconds = (int)(duration/1000);
		        int currentPositionSeconds = (int)(currentPosition/1000);		        

			    double percentage =((double)currentPositionSeconds/(double)totalTimeSeconds)*100;		            
			    int currentProgress = (int)percentage;		            
		        seekBar.setProgress(currentProgress);
		        
		        handler.postDelayed(this, 100); 		       
		    }
		};
		
		@SuppressLint("NewApi")
		public AudioPlayerController(Context context, Story story) {
			this.context = context;
			selectedStory = story;
			Activity activity = (Activity)context;
			activity.getActionBar();
			seekBar = activity.findViewById(R.id.seekbarPlayAudio);
			currentTimeView = activity.findViewById(R.id.txtCurrentTime);
			totalTimeView = activity.findViewById(R.id.txtTotalTime);
			seekBar.setOnSeekBarChangeListener(this);
		}
		
		public final void startProgressUpdates() {						
			// Delay the runnable with 100 milliseconds
		    handler.postDelayed(progressRunnable, 100);
		}
		
		/**
		 * Releases any current player before creating a new one. prepare() is synchronous, so
		 * playback starts only after the stream is ready. If a step throws, the exception is
		 * printed and isPlaying keeps its previous value.
		 */
		public void startPlayback(final String mp3Link){
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
				mediaPlayer.release();
			}
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mp3Link);
				mediaPlayer.prepare();
				mediaPlayer.start();
				seekBar.setProgress(0);			
				seekBar.setMax(100);		
				startProgressUpdates();				
				isPlaying = true;
				
				// Playback continues track after track: each completion advances the index with
				// wraparound.
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						playNextStory();
					}
				});			
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		public void playNextStory(){
			// Wraps to the first track: with 3 tracks, index 2 goes to 0.
			currentIndex = (currentIndex + 1) == stories.size() ? START_INDEX : currentIndex+1;
			audioPlayer.startPlayback(getCurrentMp3Url());			
			playButton.setImageResource(audioPlayer.isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
		}
		
		/**
		 * Does nothing without an active or connecting network. Otherwise it takes one of four
		 * paths: a one-time resume from history, a fresh start when there is no player, a resume
		 * of a paused player, or a pause.
		 */
		public void togglePlayback(final String mp3Link){
			NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
			if(isConnected){
				if(isHeardRecentBook){
        			try {			            			 
        				// Cleared before the player is prepared, so even a failed prepare makes
        				// the next toggle take the normal path.
        				isHeardRecentBook = false;			            			
        				mediaPlayer = new MediaPlayer();					            				
        				mediaPlayer.reset();
        				mediaPlayer.setDataSource(mp3Link);
        				mediaPlayer.prepare();			                	
	            		// Seeks only after prepare, to the millisecond position passed in by the
	            		// launching intent.
	            		mediaPlayer.seekTo(playPausePosition);			                	
        				mediaPlayer.start();		
        				
        				startProgressUpdates();
        				
        				isPlaying = true;			                						                	
        				playButton.setImageResource((audioPlayer.isPlaying) ? R.drawable.btn_pause : R.drawable.btn_play);
        				
        				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
        					
        					@Override
        					public void onCompletion(MediaPlayer mp) {
        						playNextStory();
        					}
        				});				                											                	
        				
        			} catch (IOException e) {				
        			}
        		}else{
					if(!isPlaying){
						try {
							if(mediaPlayer == null){
								mediaPlayer = new MediaPlayer();
								mediaPlayer.reset();
								mediaPlayer.setDataSource(mp3Link);
								mediaPlayer.prepare();
								mediaPlayer.start();

								seekBar.setProgress(0);
								seekBar.setMax(100);
								
								startProgressUpdates();

								
								isPlaying = true;
								
								mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										playNextStory();
									}
								});				
								
							} else {
								// Resumes the existing player at the position saved on the last
								// pause.
								mediaPlayer.seekTo(playPausePosition);
								mediaPlayer.start();
								isPlaying = true;
								
								mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										playNextStory();
									}
								});										
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						if (mediaPlayer != null) {
							if (mediaPlayer.isPlaying()) {
								// The position is saved before pausing, so the resume branch can
								// seek back to it.
								playPausePosition = mediaPlayer.getCurrentPosition();
								mediaPlayer.pause();
								isPlaying = false;
							}
						}				
					}
        		}
				
			}      			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops updates while the user drags, so the runnable does not move the thumb.
			handler.removeCallbacks(progressRunnable);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { 
			handler.removeCallbacks(progressRunnable);
			if (mediaPlayer == null) return;
	        int totalDuration = mediaPlayer.getDuration();   
	        int totalSeconds = totalDuration / 1000;
	        // Converts the 0–100 progress to whole seconds, then to milliseconds: progress 40 of a
	        // 300,000 ms track gives 0.4 * 300 = 120 s, so it seeks to 120,000 ms.
	        int currentPosition = (int) (((double) seekBar.getProgress() / 100.0) * (double) totalSeconds) * 1000;
	        // forward or backward to certain seconds   
	        mediaPlayer.seekTo(currentPosition); 
	        // update timer progress again     
	        startProgressUpdates();
		}	
	}
	
	public String getCurrentMp3Url(){
		// Returns an empty string when no tracks are loaded; the download action and the guards in
		// onClick rely on this.
		if (stories == null || stories.isEmpty()) return "";
		return stories.get(currentIndex).mp3Url;
	}

	/**
	 * Must run before any button or task uses audioPlayer, playButton or database. It opens the
	 * app-private database named ab.mp3.
	 */
	public void initViews(){
		storyDbHelper = new AppConfig(this);
		database = this.openOrCreateDatabase("ab.mp3", MODE_PRIVATE, null);
		storyRepository = new Marker();

		
		descriptionView = this.findViewById(R.id.webDescription);   	
		ImageButton backButton = this.findViewById(R.id.btnBack); 
    	this.nextButton = this.findViewById(R.id.btnNext);
    	this.playButton = this.findViewById(R.id.btnPlay);
    	// Created before startLoadingDescription, because that task's onPostExecute calls
    	// togglePlayback on it.
    	this.audioPlayer = new AudioPlayerController(this, selectedStory);
    	playInfoLayout = findViewById(R.id.playInfoLayout);
    	playInfoLayout.setVisibility(View.GONE);
    	cancelText = findViewById(R.id.txtCancel);    
    	timeText = findViewById(R.id.txtTime);     			
    	
    	
		// BUTTON LAYOUT		
    	playButton.setOnClickListener(this);
    	nextButton.setOnClickListener(this); 
    	backButton.setOnClickListener(this);
    	
		cancelText.setOnClickListener(this);	

		
		startLoadingDescription();
		

		adContainer = (FrameLayout)this.findViewById(R.id.ad_view_container);
		adBannerLoader = new AdBannerHelper(this, adContainer);		
		adBannerLoader.loadBanner();
		
	   	
	}

	@Override
	public void onClick(View view) {
		// The navigation and play buttons are ignored until tracks are loaded; the cancel text
		// still works without them.
		if (view.getId() != R.id.txtCancel && (stories == null || stories.isEmpty())) return;
		switch (view.getId()) {
		case R.id.btnBack:
			// Wraps backward: at index 0 with 3 tracks, it moves to index 2.
			currentIndex = (currentIndex == START_INDEX) ? stories.size()-1 : currentIndex - 1;
			audioPlayer.startPlayback(getCurrentMp3Url());			
			playButton.setImageResource((audioPlayer.isPlaying) ? R.drawable.btn_pause : R.drawable.btn_play);
			break;
		case R.id.btnNext:
			currentIndex = (currentIndex+1) == stories.size() ? START_INDEX : currentIndex + 1;
			audioPlayer.startPlayback(getCurrentMp3Url());			
			playButton.setImageResource((audioPlayer.isPlaying) ? R.drawable.btn_pause : R.drawable.btn_play);
			break;
		case R.id.btnPlay:
			audioPlayer.togglePlayback(getCurrentMp3Url());			
			playButton.setImageResource((audioPlayer.isPlaying) ? R.drawable.btn_pause : R.drawable.btn_play);
			break;
		case R.id.txtCancel:
			// Stops the sleep countdown and hides its info panel, if a timer was started.
			if(sleepTimer != null && sleepTimer.countDownSleepTimer != null) {
				sleepTimer.countDownSleepTimer.cancel();
				sleepTimer.infoLayout.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		
	}
}
