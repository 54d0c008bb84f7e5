/*
 * Hosts the game's player activity and gives it public methods to share text, submit and fetch
 * ranking scores, and overlay a web page. The score methods post their work to a handler on the UI
 * thread and report progress through volatile flags. AccessFlg is raised before each request and
 * lowered as the last step of its listener, so the game polls GetAccessFlg and then reads
 * GetSendScoreFlg or GetRankingData. The share methods send plain-text SEND or VIEW intents, and
 * the app-specific ones fall back to a store page when the target app is missing. The activity is
 * also the exchanger listener, showing a spinner while the exchanger screen loads and closing it
 * once the screen is shown or refused.
 */
package jp.co.selnovex.satbox.pen_catch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.metaps.Exchanger;
import com.metaps.ExchangerListener;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;
import java.util.Locale;

import jp.co.selnovex.satbox.scoreranklib.GetScoreController;
import jp.co.selnovex.satbox.scoreranklib.HttpCommunicationListener;
import jp.co.selnovex.satbox.scoreranklib.RegistScoreController;
import jp.co.selnovex.satbox.scoreranklib.Score;

public  class MainActivity extends UnityPlayerActivity implements ExchangerListener{
	
    /**
     * Passed to Exchanger.start in onCreate together with TEST_MODE.
     */
    private static final String EXCHANGER_APPLICATION_CODE = "YOUR_EXCHANGER_APPLICATION_CODE";
    private static final boolean TEST_MODE = false;
    static final int bannerViewId = 1713033990;
	
    //scorelib
    private boolean JapaneseFlg = true;
    
    /**
     * activity, context and exchangerListener all hold this instance, set in onCreate; the score
     * callbacks use activity both as the toast context and as the activity handed to the
     * controllers.
     */
    private Activity							activity = null;
    private Context								context  = null;
    private ExchangerListener					exchangerListener = null;
	/**
	 * Created in onCreate with no looper argument, so it binds to the thread running onCreate and
	 * every Runnable posted to it runs on that thread.
	 */
	private Handler								mUIHandler = null;
    
	/**
	 * These three fields are written inside listener callbacks and read by the polling getters,
	 * possibly from another thread, so they are volatile for visibility.
	 */
	private volatile boolean					AccessFlg  = false;
	private volatile boolean					SendScoreFlg = false;
	/**
	 * Stays null until the first CallStartRanking, so GetRankingData returns null before any
	 * ranking request.
	 */
	private volatile String						RankingData;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;		// Activityを保持
        context = this;			// このクラスのContextを保持
        exchangerListener = this;
        mUIHandler = new Handler();
        SendScoreFlg = false;
        AccessFlg = false;
        Exchanger.start(this, EXCHANGER_APPLICATION_CODE, 3, TEST_MODE);
        // Only an exact match with Locale.JAPAN (ja_JP) counts: ja_JP gives Japanese texts, while
        // ja alone or en_US gives the English ones. The result is fixed here for the activity's
        // lifetime.
        if(Locale.JAPAN.equals(Locale.getDefault())){  
        	JapaneseFlg = true;
        }else{
        	JapaneseFlg = false;
        }
    }
	
	
	// Unityとの連携をとるためのメソッド

	public void CallExchanger(){
		// Passing exchangerListener (this) routes the screen's callbacks to onStartWaiting,
		// onShow, onShowNotPossible and onDismiss below.
		Exchanger.showFinishScreen(activity, exchangerListener, false);
	}
	
	/**
	 * Uses JapaneseFlg, which was fixed in onCreate, to choose the language; no target app is set,
	 * so the system chooses the receiver.
	 */
	public void CallSocialIntent() {
	        String message;
	        if(JapaneseFlg){
	        	message = "「Pen Catch」ペンつかみがDotになって登場！ https://play.google.com/store/apps/details?id=jp.co.selnovex.satbox.pen_catch";
	        }else{
	        	message = "[Pen Catch] Pen Catch Appeared Become a Dot! https://play.google.com/store/apps/details?id=jp.co.selnovex.satbox.pen_catch";
	        }

	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        intent.putExtra(Intent.EXTRA_TEXT, message);
	        startActivity(intent);
	}
	
	public void CallSocialIntentScore(int score) {
	        String message;
	        // Unlike CallSocialIntent, this checks the locale at call time rather than reading
	        // JapaneseFlg, so a locale change after onCreate is reflected here. For example, score
	        // 42 gives a message that begins with "[Pen Catch] 42record!!".
	        if(Locale.JAPAN.equals(Locale.getDefault())){
	        	message = "「Pen Catch」"+score+"本記録！！ https://play.google.com/store/apps/details?id=jp.co.selnovex.satbox.pen_catch";
	        }else{
	        	message = "[Pen Catch] "+score+"record!! https://play.google.com/store/apps/details?id=jp.co.selnovex.satbox.pen_catch";
	        }

	        Intent intent = new Intent(Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        intent.putExtra(Intent.EXTRA_TEXT, message);
	        startActivity(intent);	 
	}
	
    /**
     * 受け取ったテキストをソーシャルコメントアプリに投稿する
     * @param message 送信するテキスト
     */
    public void CallSocialIntent(String message) {
    	Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, message);
    	startActivity(intent);
    }
 
    /**
     * 受け取ったテキストをTwitterに投稿する
     * @param message 送信するテキスト
     */
    public void CallSocialIntentTwitter(String message) {
    	String appName ="twitter";        //送信アプリの名前を指定
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(Intent.EXTRA_TEXT, message);
    	
    	// Lists every activity that accepts a plain-text SEND intent and picks the first whose
    	// activity class name contains "twitter". If none matches, the loop ends and nothing is
    	// started.
    	List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(shareIntent, 0);
    	for(int i=0,isize=activityList.size(); i < isize; i++) {
	        ResolveInfo app = activityList.get(i);
	    	if (!app.activityInfo.name.contains(appName)){
	    		continue;
	    	}
	    	ActivityInfo activity = app.activityInfo;
	    	ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
	    	// Setting an explicit component makes the intent go straight to the matched activity
	    	// instead of a chooser.
	    	shareIntent.setComponent(name);
	    	try{
		    	startActivity(shareIntent);
	    	}catch (ActivityNotFoundException e){
	    		try {
	    		    // Tries the market: scheme first and the https store page second; if neither
	    		    // resolves, the second ActivityNotFoundException reaches the caller.
	    		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
	    		} catch (ActivityNotFoundException anfe) {
	    		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android")));
	    		}
	    	}
	    	// Stops after the first matching activity, so at most one share is started.
	    	break;	
        }  
    }

    /**
     * 受け取ったテキストをFacebookアプリに投稿する
     * @param message 送信するテキスト
     */
    public void CallSocialIntentFaceBook(String message) {
    	Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
    	shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        // Restricting the intent to this package makes startActivity throw
        // ActivityNotFoundException when it is not installed, which triggers the store fallbacks
        // below.
        shareIntent.setPackage("com.facebook.katana");
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.facebook.katana")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.facebook.katana")));
            }
        }
    }

    /**
     * 受け取ったテキストをLineに投稿する
     * @param message 送信するテキスト
     */
    public void CallSocialIntentLine(String message) {
		// LINEアプリ起動
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The message text is percent-encoded into the URI path.
		intent.setData(Uri.parse("line://msg/text/" + Uri.encode(message)));
		// The VIEW intent on the line: URI only resolves when an app handles that scheme;
		// otherwise the store page is opened as the fallback.
		try {
		    startActivity(intent);
		} catch (ActivityNotFoundException e) {
		    try {
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "jp.naver.line.android")));
		    } catch (ActivityNotFoundException anfe) {
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "jp.naver.line.android")));
		    }
		}    	
	}
	
    /**
     * Both flags are set synchronously before the post, so a poll made right after this call
     * already sees the request as busy and cannot read a stale success.
     */
    public void CallSendScore(final int ranking_kind, final String Name, final int Score){
    	
    	AccessFlg = true;
        SendScoreFlg = false;
    	mUIHandler.post(new Runnable(){

			@Override
			public void run() {

		    	//データ送信クラス作成
				RegistScoreController controller =
		        new RegistScoreController(ranking_kind,Score,Name);

				//通信アクティビティをセット
		     	controller.setActivity(activity); //通信時を待つアクティビティのContext

		     	//通信完了を受け取るリスナーを指定
		     	controller.setOnFinishListener(new HttpCommunicationListener(){
		    		@Override
		    		public void onFinish(boolean result) {
		    			Toast toast;
		    					    			
		    			//通信結果
		    			if(result){
		    		    	if(JapaneseFlg){
		    		        	toast  = Toast.makeText(activity, "通信成功！", Toast.LENGTH_LONG);
		    		        }else{
		    		        	toast = Toast.makeText(activity, "Success!", Toast.LENGTH_LONG);
		    	        	}
		    				toast.show();
		    				// SendScoreFlg is set before AccessFlg is cleared below, so once the
		    				// poller sees AccessFlg false it reads the final result.
		    				SendScoreFlg = true;
		    			}else{
		    		    	if(JapaneseFlg){
		    		        	toast  = Toast.makeText(activity, "通信失敗…", Toast.LENGTH_LONG);
		    		        	}else{
		    		        		toast = Toast.makeText(activity, "Failure…", Toast.LENGTH_LONG);
		        		        }
		    				toast.show();
		    				SendScoreFlg = false;
		    			}
		    			toast.show();
		    			AccessFlg = false;
		    		}
		        });

				//スコアの登録開始
		     	controller.registScore();
			}
    	});
     	
    }
    
    
    public void CallStartRanking(final int ranking_kind){
    	// Clears the previous result before the request starts, so a stale list is never read for
    	// a new request.
    	RankingData = "";
     	// AccessFlg is set before posting and cleared only at the end of onFinish, so a caller can
     	// poll GetAccessFlg until it turns false and then read GetRankingData.
     	AccessFlg = true;
	
		mUIHandler.post(new Runnable(){
			
			@Override
			public void run() {
				
				//-------------------------------------------------
				//送信データ作成
				//-------------------------------------------------
				//ランキング種類設定
				final GetScoreController controller = new GetScoreController(ranking_kind);
				
				//通信アクティビティをセット
				controller.setActivity(activity); //通信時を待つアクティビティのContext
				
				//全体の何位から何位までのランキングを取得するか
				//また取得する順序を変更するか
				controller.setRank(210);
				// The controller is declared final so the listener can read its result list in
				// onFinish.
				controller.setReverse(false);//今までの順
				
				
				//通信完了を受け取るリスナーを指定
				controller.setOnFinishListener(new HttpCommunicationListener(){
	
					@Override
					public void onFinish(boolean result) {
				    	Toast toast;
						
						//取得が成功したか
		    			if(result){
		    				if(JapaneseFlg){
		    					toast = Toast.makeText(activity, "通信成功！", Toast.LENGTH_LONG);
		    				}else{
		    					toast = Toast.makeText(activity, "Success!", Toast.LENGTH_LONG);
		    				}
		    				toast.show();
		    				// The list is read only in the success branch. A null list leaves
		    				// RankingData as the empty string set at the start and ends the wait
		    				// right away.
		    				List<Score> scoreList = controller.getHighScoreList();
							
							//nullチェック
							if(scoreList == null){ AccessFlg = false; return; }
	
							String rankingData = "";
							for(Score data : scoreList){
								// Each entry becomes score, space, name, comma: scores 120 "A" and
								// 90 "B" give "120 A,90 B,", including the trailing comma.
								rankingData = rankingData + data.getScore() +" "+ data.getName() +",";
							}
							RankingData = rankingData;
		    			}else{
		    		    	if(JapaneseFlg){
				        		toast = Toast.makeText(activity, "通信失敗…", Toast.LENGTH_LONG);
				        		}else{
				        			toast = Toast.makeText(activity, "Failure…", Toast.LENGTH_LONG);
				        		}
		    				toast.show();

		    				// The literal "Failure" marks a failed request, so the game tells it
		    				// apart from a list by comparing the string.
		    				RankingData = "Failure";
		    			}
		    			AccessFlg = false;
					}
				});
					
				//スコア取得開始
				controller.getHighScore();
			}
		});
    }
	
	/**
	 * Raises AccessFlg without starting any request; the flag stays true until a later score or
	 * ranking request clears it in its listener.
	 */
	public void InitAccess(){
		AccessFlg = true;
	}
	
	public boolean GetAccessFlg(){
		return AccessFlg;
	}
	
	public String GetRankingData(){
		return RankingData;
	}
	
	public boolean GetSendScoreFlg(){
		return SendScoreFlg;
	}
	

	/**
	 * A non-cancelable spinner is created only when none is already showing, so repeated calls do
	 * not stack dialogs.
	 */
	@Override
	public void onStartWaiting(Activity activity) {
	    if (progressDialog == null || !progressDialog.isShowing()) {
	    progressDialog= new ProgressDialog(activity);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage("Loading...");
	    progressDialog.setCancelable(false);
	    progressDialog.show();
	    }		
	}

	/**
	 * Every dismissal cause is ignored.
	 */
	@Override
	public void onDismiss(Activity activity, int cause) {
	    switch (cause) {
	    default:
	        return;
	    }
	}

	@Override
	public void onShow(Activity activity) {
	    if (progressDialog != null && progressDialog.isShowing()) {
	    progressDialog.dismiss();
	    }		
	}

	/**
	 * Closes the spinner the same way onShow does and then returns false.
	 */
	@Override
	public boolean onShowNotPossible(Activity activity, int errorCode) {
	    if (progressDialog != null && progressDialog.isShowing()) {
	    progressDialog.dismiss();
	    }
		return false;
	}
	
	/**
	 * Declared after the listener methods that use it; it holds the single spinner shared by
	 * onStartWaiting, onShow and onShowNotPossible.
	 */
	private ProgressDialog progressDialog  = null;
	
    /**
     * Each of these lifecycle overrides only delegates to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    
    /**
     * Built once by showWebView; webViewVisible does nothing while rootLayout is still null.
     */
    private LinearLayout rootLayout = null;
    private LinearLayout verticalLayout = null;
    // WebViewを表示
    public void showWebView (final Activity activity, final String url,
    		final float topSpace, final float underSpace, final float leftSpace, final float rightSpace) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// The layout is built only on the first call. Later calls, even with another url
            	// or other margins, change nothing.
            	if(rootLayout == null){
            		rootLayout = new LinearLayout(activity);
            		verticalLayout = new LinearLayout(activity);

            		View topSpaceView = new View(activity);
            		View underSpaceView = new View(activity);
            		View leftSpaceView = new View(activity);
            		View rightSpaceView = new View(activity);
	                final WebView webView = new WebView(activity);

	                LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
	                LinearLayout.LayoutParams underParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT );
	                LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT );
	                LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT );
	                LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT );
	                LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
	                
	                verticalLayout.setOrientation(LinearLayout.VERTICAL);
	                rootLayout.setOrientation(LinearLayout.HORIZONTAL);
	                
	                // Weights act along each layout's orientation. The horizontal row gets left
	                // spacer 1 - leftSpace, web column leftSpace + rightSpace and right spacer 1 -
	                // rightSpace; for example, 0.1 and 0.1 give 0.9, 0.2 and 0.9.
	                leftParams.weight = 1.0f - leftSpace;				                
	                leftSpaceView.setLayoutParams(leftParams);
	                rootLayout.addView( leftSpaceView );
	                
	                topParams.weight = 1.0f - topSpace;
	                topSpaceView.setLayoutParams(topParams);
	                verticalLayout.addView( topSpaceView );
	                
	                webView.loadUrl(url);
	                
	                // In the vertical column, the top spacer has weight 1 - topSpace, the web view
	                // topSpace + underSpace and the bottom spacer 1 - underSpace; for example, 0.2
	                // and 0.3 give 0.8, 0.5 and 0.7.
	                viewParams.weight = 1.0f - (1.0f - topSpace - underSpace);
	                webView.setLayoutParams(viewParams);
	                webView.getSettings().setUseWideViewPort(true);
	                webView.getSettings().setLoadWithOverviewMode(true);
	                webView.getSettings().setBuiltInZoomControls(false);	                					//サポートをオフに
	                webView.getSettings().setSupportZoom (false);								//サポートをオフに
	                webView.setVerticalScrollbarOverlay(true);
	                webView.setVerticalScrollBarEnabled(false);
	                webView.setHorizontalScrollbarOverlay(true);
	                webView.setHorizontalScrollBarEnabled(false);
	                webView.getSettings().setJavaScriptEnabled(true);
	                	                
	                verticalLayout.addView( webView );
	                
	                underParams.weight = 1.0f - underSpace;
	                underSpaceView.setLayoutParams(underParams);
	                verticalLayout.addView(underSpaceView);
	
	                viewLayoutParams.weight = 1.0f - (1.0f - leftSpace - rightSpace);
	                verticalLayout.setLayoutParams(viewLayoutParams);
	                rootLayout.addView( verticalLayout );
	                
	                rightParams.weight = 1.0f - rightSpace;
	                rightSpaceView.setLayoutParams(rightParams);
		            rootLayout.addView(rightSpaceView);
	                // addContentView adds the row on top of the existing content instead of
	                // replacing it.
	                activity.addContentView( rootLayout,
	                		new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT ) );
            	}
            }
        });
    }

    // WebViewの表示・非表示を切り替える
    public void webViewVisible (final Activity activity, boolean flg) {
        // rootLayout is read on the caller's thread but assigned inside showWebView's UI-thread
        // Runnable. A call made before that Runnable has run finds null and does nothing.
        if(rootLayout != null){
        	final int visibility;
			if(flg){
        		visibility = View.VISIBLE;
        	}else {
        		// INVISIBLE hides the page but keeps its layout space.
        		visibility = View.INVISIBLE;
        	}
        	activity.runOnUiThread(new Runnable() {
        	@Override
            public void run() {
            			rootLayout.setVisibility(visibility);
            	}
         	});
         }
    }
}
