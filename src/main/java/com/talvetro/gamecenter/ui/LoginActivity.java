/*
 * Runs the game-centre sign-in screen: onCreate asks for an OAuth request token and shows a
 * spinner. The OAuthDelegate callbacks then walk through authorizing that token (by username and
 * password or by a Sina identity), swapping it for an access token, verifying the account and
 * syncing developer settings before a success screen appears. Each screen is built in code on the
 * single root layout by a setup method that first clears it and then records the screen in mState,
 * which onConfigurationChanged and onKeyDown read to rebuild or step back. The Sina path gets a
 * Sina token by xAuth, loads the Sina user and feeds that identity into the same authorize step,
 * so both paths meet in onRetrieveAccessTokenSuccess. After the account is verified, the token
 * pair is stored encrypted in the tokens table.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerOptions;
import com.talvetro.gamecenter.resource.Session;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.CryptUtils;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DevSettingsSynchronizer;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.OAuthRequest;
import com.talvetro.gc.SQLiteHelper;
import com.talvetro.gc.request.BitmapRequest;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SocialProx;
import com.talvetro.gc.social.api.User;
import com.talvetro.gc.social.net.BaseOauthRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.SinaWeiboOauthRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Screens other than the loading spinner are only built when mIsLand is false; in landscape the
 * flows either finish or leave the views already on screen in place.
 */
public class LoginActivity extends Activity {
    private static final 
    String                  TAG             = "LoginActivity";
    /**
     * Shown by the failure callbacks for any reason other than the exact string "resolve error".
     */
    private static final 
    String  MSG_NET_ERROR = "\u65e0\u6cd5\u8fde\u63a5\u5230\u4e50\u9017\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
        
    /**
     * Screen identifiers stored in mState by the setup methods; onConfigurationChanged switches on
     * them to rebuild the same screen, and STATE_LOGIN_SINA also gates the friend import and the
     * back-key handling.
     */
    private static final int STATE_LOGIN_LOADING                    = 1;
    private static final int STATE_LOGIN_USERNAME_LOGIN             = 2;
    private static final int STATE_LOGIN_SUCCESS                    = 3;
    private static final int STATE_LOGIN_SUCCESS_FIRST              = 4;
    private static final int STATE_LOGIN_SINA                       = 5;
    
    /**
     * Passed with the failure toasts to tell apart which step failed: request token, authorize,
     * access token or account load.
     */
    private static final int ERROR_REQUEST_TOKEN                    = 0x10;
    private static final int ERROR_ACCESS_TOKEN                     = 0x30;
    private static final int ERROR_AUTHORIZE_TOKEN                  = 0x20;
    private static final int ERROR_INIT_PLAYER_AND_GAME             = 0x40;

    /**
     * View ids that let the listeners find widgets in mRoot with findViewById; ID_EDIT_NICKNAME
     * goes on a read-only TextView on the returning-player screen and on an EditText on the
     * first-login screen, and the start listener tells them apart by type.
     */
    private static final int        ID_EDIT_NICKNAME                = 0x398;
    private static final int        ID_EDIT_NICKNAME_DESC           = 0x399;
    
    /**
     * Ids of the username and password fields, read back by mUsernameLoginListener.
     */
    private static final int        ID_LOGIN_USERNAME               = 0x21;
    private static final int        ID_LOGIN_PASSWORD               = 0x22;
    
    /**
     * Request token from the first OAuth step; both the username login and the Sina login send it
     * to be authorized, so neither can succeed until onRetrieveRequestTokenSuccess has set it.
     */
    private String mUnauthorizedToken;
    
    private DGCDelegate     mDGCDelegate;
    private DGCInternal     mInternal;
    private RelativeLayout  mRoot;
    /**
     * Current screen, one of the STATE_ constants; it stays 0 until the first setup method runs.
     */
    private int             mState;
    /**
     * Set true only by the username login; startGame uses it to pick the returning-player screen
     * over the first-login screen with an editable nickname, so a Sina login with no earlier
     * username attempt lands on the latter.
     */
    private boolean         mLoginBefore;
    /**
     * True in landscape; recomputed in onCreate and onConfigurationChanged.
     */
    private boolean         mIsLand;
    /**
     * When true, a failed authorize closes the activity instead of returning to the login form.
     */
    private boolean         mQuickLogin;

    /**
     * Encrypts each value of the token row written by retrieveAccountInfo.
     */
    private final CryptUtils                     mCryptUtils     = new CryptUtils("KEY_HERE");
    /**
     * Shared synchronizer; retrieveAccountInfo attaches mSyncDelegate to it before starting the
     * syncs.
     */
    private final DevSettingsSynchronizer        mSynchronizer   = DevSettingsSynchronizer.getInstance();
    
    /**
     * Receives the outcome of each OAuth step from mOAuthRequest; the success callbacks chain to
     * the next step, and the failures mostly finish the activity with an error toast.
     */
    private OAuthRequest.OAuthDelegate mAuthDelegate  = new OAuthRequest.OAuthDelegate() {
        
        @Override
        public void onRetrieveRequestTokenSuccess(String requestToken, String requestTokenSecret) {
            // The token is kept for the later authorize call, while the request secret is stored
            // as the token secret until onRetrieveAccessTokenSuccess overwrites it with the access
            // secret.
            mUnauthorizedToken  = requestToken;
            mInternal.setAccessTokenSecret(requestTokenSecret);
            // The login form is only offered in portrait; in landscape the spinner stays up.
            if (!mIsLand) {
                setupUsernameLogin();
            }
        }
        
        @Override
        public void onRetrieveRequestTokenFail(String reason) {
            // finish only schedules the close, so the toast call below still runs.
            finish();
            // Only the reason "resolve error" gets the specific message; anything else, including
            // null, gets the generic network message, since equals is called on the literal.
            String errorMsg = "resolve error".equals(reason) ? "获取request token失败" : MSG_NET_ERROR;
            mInternal.makeErrorToast(errorMsg, ERROR_REQUEST_TOKEN);
        }
        
        // Reached from either login path; it exchanges the authorized token for an access token,
        // and the result arrives in onRetrieveAccessTokenSuccess or onRetrieveAccessTokenFail.
        @Override
        public void onAuthorizeRequestTokenSuccess(String requestToken, String tokenVerifier) {
            mOAuthRequest.retrieveAccessToken(requestToken, tokenVerifier);
        }
        
        @Override
        public void onAuthorizeRequestTokenFail(String reason) {
            // Closes if this was a quick login or the server can't be reached; otherwise, in
            // portrait, it rebuilds an empty login form so the user can retry with the same
            // request token.
            if (mQuickLogin || !mInternal.isServerReachable()) {
                finish();
            } else if (!mIsLand) {
                setupUsernameLogin();
            } 
            String errorMsg = MSG_NET_ERROR;
            if("resolve error".equals(reason)){
                errorMsg = "登录验证失败";
            }
            mInternal.makeErrorToast(errorMsg, ERROR_AUTHORIZE_TOKEN);
        }
        
        // Meeting point of both login paths: the access pair replaces the request pair in
        // DGCInternal before listeners are told the token is ready.
        @Override
        public void onRetrieveAccessTokenSuccess(String accessToken, String accessTokenSecret) {
            
            mInternal.setAccessToken(accessToken);
            mInternal.setAccessTokenSecret(accessTokenSecret);
            mInternal.notifyAccessTokenReady(true);
            // The Sina login imports the Sina friends once the game centre has signed the player
            // in, so that the import is sent with its token.
            if (mState == STATE_LOGIN_SINA) {
                OAuthConstant.getInstance().importSinaFriends();
            }
            
            // true makes retrieveAccountInfo store the new token pair; it is the only argument
            // this class passes.
            retrieveAccountInfo(true);
        }
        
        @Override
        public void onRetrieveAccessTokenFail(String reason) {
            finish();
            String errorMsg = "resolve error".equals(reason)? "获取access token失败":MSG_NET_ERROR; 
            mInternal.makeErrorToast(errorMsg, ERROR_ACCESS_TOKEN);
        }
    };
    
    /**
     * Declared after mAuthDelegate because field initializers run in text order; moved above it,
     * the request would be built with a null delegate.
     */
    private OAuthRequest    mOAuthRequest   = new OAuthRequest(mAuthDelegate);
    
    private View.OnClickListener     mSinaWeiboListener  = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Opens the Sina form, in portrait only.
            if (!mIsLand) {
                setupSinaLogin();
            }
        }
    };
    
    /**
     * Validates the form, shows a spinner and sends the credentials with the request token; the
     * result comes back through onAuthorizeRequestTokenSuccess or onAuthorizeRequestTokenFail.
     */
    private View.OnClickListener     mUsernameLoginListener  = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The fields are looked up by id in mRoot, so this listener depends on the form built
            // by setupUsernameLogin being the current screen.
            RelativeLayout root = mRoot;
            EditText  username  = (EditText)root.findViewById(ID_LOGIN_USERNAME);
            EditText  password  = (EditText)root.findViewById(ID_LOGIN_PASSWORD);
            
            // Both values are trimmed, so input of only spaces counts as empty, and leading or
            // trailing spaces are not sent.
            String  user        = username.getText().toString().trim();
            String  pass        = password.getText().toString().trim();
            
            if(user.length() <= 0) {
                mInternal.makeToast("请输入用户名或手机号码");
            }else if (pass.length() <= 0) {
                mInternal.makeToast("请输入密码");
            }else {                
                if(mIsLand){
                    setupLoadingLand();
                }else {                   
                    setupLoading();
                }
                
                // Marks this as a returning-player login for startGame and makes a later authorize
                // failure go back to the form instead of closing.
                mLoginBefore    = true;
                mQuickLogin     = false;
                mOAuthRequest.userLoginForAuthorizedRequestToken(mUnauthorizedToken, user, pass, 0);
            }
        }
    };
    
    /**
     * Start button on both success screens: with an editable nickname it validates and saves it,
     * and with the read-only one it just closes the activity.
     */
    private View.OnClickListener mQuickPlayStartListener     = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            TextView nickname   = (TextView)mRoot.findViewById(ID_EDIT_NICKNAME);
            // Only setupLoginSuccessFirst puts an EditText under this id; setupLoginSuccess uses a
            // plain TextView, which takes the else branch.
            if (nickname instanceof EditText) {
                String nick = nickname.getText().toString();
                //player nickname length check
                int length;
                try {
                    // Counts GBK bytes: ISO8859_1 maps each byte to one char, so the string length
                    // equals the byte count. For example "abc" gives 3, while two Chinese
                    // characters take two bytes each and give 4, so up to 16 ASCII or 8 Chinese
                    // characters pass.
                    length = new String(nick.getBytes("GBK"), "ISO8859_1").length();
                } catch (UnsupportedEncodingException e) {
                    // If GBK is unavailable the plain char count is used, so each Chinese
                    // character then counts as 1.
                    length = nick.length();
                }
                // Lengths outside 1 to 16 show a toast and leave the profile untouched; an empty
                // nickname gives 0 and is rejected.
                if (-1 != length && (length > 16 || length <1)) {
                    mInternal.makeToast("用户名长度应在1到16字符之间，修改被忽略");
                    return;
                }
                HashMap<String, String> modifications   = new HashMap<String, String>();
                modifications.put("nickname", nick);
                // Only the nickname key is sent; on success the returned player and options
                // replace the local copies, and listeners are notified before the activity closes.
                Account.updateProfile(modifications, new Account.UpdateAccountCallback() {
                    @Override
                    public void onSuccess(PlayerOptions playerOpt) {
                        mInternal.copyPlayer(playerOpt.player);
                        mInternal.copyOptions(playerOpt.options);
                        mInternal.notifyPlayerChanged(playerOpt.player);
                        finish();
                    }
                    @Override
                    public void onFail(String message) {
                        // The server message is shown in red in the hint view beside the nickname,
                        // which exists on the first-login screen, and the screen stays open for
                        // another try.
                        if (null != mRoot) {
                            TextView descr  = (TextView)mRoot.findViewById(ID_EDIT_NICKNAME_DESC);
                            descr.setTextColor(0xffff0000);
                            descr.setText(message);
                        }
                    }
                });
                
            }else {
                finish();
            }
        }
    };

    /**
     * Callback for an update check with four outcomes: check failed, update required, update not
     * required, already latest.
     */
    interface CheckCallback {
        public void onCheckFail();
        public void onUpdateRequired();
        public void onUpdateNotRequired();
        public void onLatest();
    }
    
    //获取授权
    View.OnClickListener mSinaXAuthClickListener = new View.OnClickListener() {
        // Sina confirm button: validates the form, locks the button, gets a Sina token by xAuth,
        // loads the Sina user and then authorizes the game-centre request token with that
        // identity.
        public void onClick(View v) {
            // mUserName and mPassword are set by setupSinaLogin, the only screen that uses this
            // listener.
            String unameStr = mUserName.getText().toString();
            // Blank or spaces-only input is rejected, but unlike the username form the values are
            // sent untrimmed.
            if("".equals(unameStr.trim())){
                mInternal.makeToast("用户名不能为空");
            } else {
                String upwdStr = mPassword.getText().toString();
                if("".equals(upwdStr.trim())){
                    mInternal.makeToast("密码不能为空");
                } else {

                    // Locked so a second tap can't start another xAuth request while this one
                    // runs; the fail paths either unlock it or rebuild the form.
                    blockBtn();
                    OAuthConstant instance = OAuthConstant.getInstance();
                    // Selects Sina as the current network before its request object is cast to the
                    // Sina type below.
                    instance.setCurWeibo("sina");
                    ((SinaWeiboOauthRequest) instance.getOauthRequest()).retrieveAccessTokenByXAuth(
                            unameStr, upwdStr, new BaseOauthRequest.AccessTokenCallback() {
                                
                                @Override
                                public void onRetrieveAccessTokenSuccess(String accessToken, String accessTokenSecret) {
                                    // The Sina token pair is kept in OAuthConstant, apart from the
                                    // game-centre pair held in DGCInternal.
                                    OAuthConstant instance = OAuthConstant.getInstance();
                                    instance.setAccessToken(accessToken);
                                    instance.setAccessTokenSecret(accessTokenSecret);
                                    ((SinaWeiboProx) instance.getCurWeibo()).currentUser(new SocialProx.GetUserCallback() {
                                        
                                        // Sends the Sina identity and token with the request
                                        // token; the answer arrives in mAuthDelegate just as for a
                                        // username login, and the follow and share steps below run
                                        // without waiting for it.
                                        @Override
                                        public void onSuccess(User user) {
                                            //获取绑定乐逗的授权码
                                            mOAuthRequest.userLoginForAuthorizedRequestTokenWithSina(mUnauthorizedToken,
                                                    user.user_id, user.user_image_url, user.user_srceen_name, user.gender, 3,
                                                    accessToken, accessTokenSecret);

                                            // Download link for the share text; it stays null when
                                            // there is no update info or no URL, and the link part
                                            // is then dropped.
                                            UpdateInfo updateInfo = DGCInternal.getInstance().getUpdateInfo();
                                            String url = null;
                                            if (updateInfo != null && updateInfo.url != null) {
                                                url = updateInfo.url;
                                            }
                                            instance.followDreamSky();
                                            
                                            // The share post is only made when the current game
                                            // and its name are known; the name appears twice in
                                            // the text.
                                            if (DGCInternal.getInstance().getCurrentGame() != null && DGCInternal.getInstance().getCurrentGame().name != null) {
                                                instance.getCurWeibo().postMessage("好游戏必须分享！我最近在体验很好玩的#乐逗游戏##" 
                                                        + DGCInternal.getInstance().getCurrentGame().name +
                                                                "#，并完全沉浸在游戏的美妙乐趣中。一起来，召唤同道中人从幕后现身。#" 
                                                                + DGCInternal.getInstance().getCurrentGame().name + "#"
                                                                + (url == null ? "" : "下载地址：" + url), null);
                                            }
                                        }
                                        
                                        // Loading the Sina user failed: the button is unlocked,
                                        // and if the server is unreachable the activity closes.
                                        @Override
                                        public void onFail(String reason) {
                                            unblockBtn();
                                            Log.e(TAG,"get use info faild");
                                            if (mInternal.isServerReachable()) {
                                                if (mIsLand){
                                                    setupSinaLogin();
                                                }
                                            } else {
                                                finish();
                                            }
                                        }
                                    });
                                }
                                
                                // xAuth failed: the message is shown as given. In portrait the
                                // Sina form is rebuilt, which also replaces the locked button with
                                // a fresh clickable one; if the server is unreachable the activity
                                // closes.
                                @Override
                                public void onRetrieveAccessTokenFail(String message) {
                                    LogUtil.e(TAG, "onRetrieveAccessTokenFail");
                                    mInternal.makeToast(message);
                                    if (mInternal.isServerReachable()) {
                                        if (!mIsLand){
                                            setupSinaLogin();
                                        }
                                    } else {
                                        finish();
                                    }
                                }
                            });
                }        
            }
            
        }
    };
    /**
     * Set by setupSinaLogin and read by mSinaXAuthClickListener and the block helpers.
     */
    private EditText mUserName;
    private EditText mPassword;
    private Button sinaSureBtn;
    
    /**
     * Greys out and disables the Sina confirm button; sinaSureBtn must already have been set by
     * setupSinaLogin.
     */
    private void blockBtn(){
        sinaSureBtn.setClickable(false);
        sinaSureBtn.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_btn_sinalogin_grey));
    }
    
    /**
     * Restores the clickable button with its normal selector background.
     */
    private void unblockBtn(){
        sinaSureBtn.setClickable(true);
        sinaSureBtn.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_btn_sinalogin_selector));
    }
    
    /**
     * Listens to the settings sync started in retrieveAccountInfo; the success screen or the
     * submit intent follows only when the sync completes or succeeds.
     */
    private DevSettingsSynchronizer.SyncDelegate    mSyncDelegate   = new DevSettingsSynchronizer.SyncDelegate() {
        
        // Tells the game's delegate the user is in, then either hands over to the pending submit
        // intent or, in portrait, shows the returning-player or first-login success screen.
        private void startGame() {
            if(null != mDGCDelegate) {
                mDGCDelegate.onUserLoggedIn();
            }
            
            // finish runs before startActivity, but the new activity still starts because finish
            // only schedules the close.
            if(null != mInternal.getSubmitIntent()) {
                finish();
                startActivity(mInternal.getSubmitIntent());
            }else {
                if(!mIsLand) {
                    if (mLoginBefore) {
                        setupLoginSuccess();
                    }else {
                        setupLoginSuccessFirst();
                    }
                }
            }
        }
        
        @Override
        public void onSyncFailed(String reason, int errorCode) {
            // A failed sync is only logged here, so the spinner screen stays up.
            Log.e(TAG, "Sync settings failed, code: " + errorCode);            
        }
        
        @Override
        public void onSyncCompleted() {
            startGame();
        }
        
        @Override
        public void onSyncSucceeded() {
            startGame();
        }
    };
    
    /**
     * Images come from DGCInternal's drawables rather than this activity's own resources.
     */
    private Drawable dgcDrawable(int id) {
        return mInternal.getDrawable(id);
    }
    
    /**
     * The loading drawable has to be an AnimationDrawable, because both loading setups cast it.
     */
    private ImageView prepareLoadingImage(){
        ImageView loadingImage  = new ImageView(this);
        loadingImage.setImageDrawable(dgcDrawable(R.drawable.dgc_login_loading));
        return loadingImage;
    }
    
    private EditText generateEditText(Activity context, int id) {
        EditText    editText  = new EditText(context);
        editText.setId(id);
        return editText;
    }
    
    private RelativeLayout.LayoutParams generateWrapParams() {
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        return params;
    }
    
    /**
     * Ids of zero or less are skipped, so callers pass -1 for labels that nothing refers to.
     */
    private TextView generateTextView(Activity context, int id, String text) {
        TextView    textView  = new TextView(context);
        if (id > 0) {
            textView.setId(id);
        }
        textView.setText(text);
        return textView;
    }
    
    private RelativeLayout.LayoutParams generateFillParams() {
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        return params;
    }
    
    /**
     * Compares the current resource orientation with landscape.
     */
    private boolean determineIsLand() {
        return getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }
    
    private void resetBackground(boolean isLand) {
        float   density = Configuration.getDensity(this);
        if (!isLand) {
            mRoot.setBackgroundDrawable(dgcDrawable(R.drawable.dgc_bg_login_main));
            ImageView   copyright   = new ImageView(this);
            copyright.setImageDrawable(dgcDrawable(R.drawable.dgc_copyright));
            RelativeLayout.LayoutParams copyrightParams = new RelativeLayout.LayoutParams(
                    (int) (248.0f * density), (int) (18.0f * density));
            copyrightParams.bottomMargin    = (int) (20.0f * density);
            copyrightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            copyrightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mRoot.addView(copyright, copyrightParams);
        }
        
    }
    
    private void clearContent() {
        RelativeLayout  root    = mRoot;
        if (root.getChildCount() != 0) {
            root.removeAllViews();
        }
        resetBackground(mIsLand);
    }
    
    /**
     * Portrait spinner spanning the width and placed just below the middle of the screen.
     */
    private void setupLoading() {
        clearContent();
        
        ImageView loadingImage  = prepareLoadingImage();
        loadingImage.setId(54);
        
        RelativeLayout.LayoutParams params  = generateFillParams();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Half the screen height plus 40 dp: with an 800 px height at density 1.5 this is 400 + 60
        // = 460 px.
        params.topMargin    = displayMetrics.heightPixels / 2 + (int)(40.0f * Configuration.getDensity(LoginActivity.this));
        
        // The cast throws if the loading drawable is not an animation; the null check only covers
        // a missing drawable. The animation is started from a posted runnable so it runs after the
        // view is attached, since starting it earlier may show only the first frame.
        final AnimationDrawable mAniDrawable = (AnimationDrawable) loadingImage.getDrawable();
        // 启动动画效果
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                if (null != mAniDrawable) {
                    mAniDrawable.start();
                }
            }
        });
        
        mRoot.addView(loadingImage, params);
        // Recorded so a rotation rebuilds the spinner in the right orientation.
        mState  = STATE_LOGIN_LOADING;
    }

    /**
     * Loads the signed-in account, publishes it through DGCInternal, and starts a session and the
     * settings syncs; with saveToDatabase it also stores the encrypted token row.
     */
    private void retrieveAccountInfo(final boolean saveToDatabase) {
        Account.verifyAccount(new Account.AccountCallback() {
            
            @Override
            public void onSuccess(Account account) {
                // Player, game, options, security and Sina info are all set before
                // notifyAuthorized, so listeners see a complete account.
                mInternal.setCurrentPlayer(account.player);
                mInternal.setCurrentGame(account.game);
                mInternal.setCurrentOptions(account.options);
                mInternal.setCurrentSecurity(account.security);
                mInternal.setCurPlayerSinaInfo(account.sina);

                mInternal.notifyAuthorized(true);
                
                // The session starts on its own; its failure is ignored and does not stop the
                // login.
                Account.startSession(new Account.SessionCallBack() {
                    
                    @Override
                    public void onSuccess(Session session) {
                        DGCInternal.getInstance().setSession(session);
                    }
                    
                    @Override
                    public void onFail(String errorMsg) {
                    }
                });
                final DevSettingsSynchronizer synchronizer  = mSynchronizer;
                // The delegate is attached before the four syncs start so none of their results is
                // missed.
                synchronizer.prepareDelegate(mSyncDelegate);
                synchronizer.syncAchievements();
                synchronizer.syncChallengeModes();
                synchronizer.syncLeaderboards();
                synchronizer.syncPaymentMethods();
                
                if (saveToDatabase) {
                    CryptUtils  cryptUtils  = mCryptUtils;
                    ContentValues   values  = new ContentValues();
                    // Each column value is encrypted separately; the current player was set just
                    // above, so the id is the verified player's.
                    values.put("game_pkg", cryptUtils.encrypt(getPackageName()));
                    values.put("player_id", cryptUtils.encrypt(mInternal.getCurrentPlayer().id));
                    values.put("access_token", cryptUtils.encrypt(mInternal.getAccessToken()));
                    values.put("token_secret", cryptUtils.encrypt(mInternal.getAccessTokenSecret()));
                    try {
                        SQLiteDatabase  db  = SQLiteHelper.getDb(LoginActivity.this);
                        // insert returns -1 when the row could not be written; either way the
                        // login goes on, and a SQLiteException is caught so storage trouble
                        // doesn't end it.
                        long result = db.insert("tokens", null, values);
                        if (-1 == result) {
                            Log.e("RemoteDGCService", "Insert into tokens fail.");
                        }else {
                            Log.i("RemoteDGCService", "Insert success, row id: " + result);
                        }
                    } catch (SQLiteException exception) {
                       
                    }
                }
            }
            
            // Closes with an error toast. With saveToDatabase false and the server reachable, it
            // also clears the stored access token and its in-memory pair and reports the token as
            // not ready.
            @Override
            public void onFail(String reason) {
                finish();
                if (!saveToDatabase) {
                    if (mInternal.isServerReachable()) {
                        mInternal.clearAccessToken();
                        mInternal.setAccessToken(null);
                        mInternal.setAccessTokenSecret(null);
                        mInternal.notifyAccessTokenReady(false);
                    }
                }
                mInternal.makeErrorToast("无法获取当前用户信息", ERROR_INIT_PLAYER_AND_GAME);
            }
        });
    }

    /**
     * Portrait username form: a container 50 dp above the bottom holds, from the bottom up, the
     * Sina button (id 100), the login button (98), then the password and username fields, each
     * stacked by ABOVE rules on those ids.
     */
    private void setupUsernameLogin() {
        clearContent();
        
        final float density    = Configuration.getDensity(this);
        
        // container
        RelativeLayout  mScreenLayout    = new RelativeLayout(this);        
        RelativeLayout.LayoutParams params  = generateFillParams();
        params.bottomMargin = (int)(50.0f * density);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRoot.addView(mScreenLayout, params);
        
        // sina weibo login
        TextView startBtn   = generateTextView(this, 100, "新浪微博帐号登录");
        startBtn.setGravity(Gravity.CENTER);
        startBtn.setTextColor(0xff393939);
        startBtn.setTextSize(16.0f);
        startBtn.setBackgroundDrawable(dgcDrawable(R.drawable.dgc_btn_long_blue));
        startBtn.setOnClickListener(mSinaWeiboListener);
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
                (int) (369.0f * density), LayoutParams.WRAP_CONTENT);
        startParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        startParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mScreenLayout.addView(startBtn, startParams);
        
        // login button
        TextView loginBtn   = generateTextView(this, 98, "登录");
        loginBtn.setGravity(Gravity.CENTER);
        loginBtn.setTextColor(0xff393939);
        loginBtn.setTextSize(16.0f);
        loginBtn.setBackgroundDrawable(dgcDrawable(R.drawable.dgc_btn_addfriend));
        loginBtn.setOnClickListener(mUsernameLoginListener);
        RelativeLayout.LayoutParams loginParams = new RelativeLayout.LayoutParams((int)(369.0f * density), LayoutParams.WRAP_CONTENT);
        loginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // ABOVE relies on the id given in generateTextView, so changing 100 or 98 above means
        // changing these rules too.
        loginParams.addRule(RelativeLayout.ABOVE, 100);
        loginParams.bottomMargin    = (int)(10.0f * density);
        mScreenLayout.addView(loginBtn, loginParams);
        
        EditText password   = generateEditText(this, ID_LOGIN_PASSWORD);
        password.setSingleLine();
        password.setHint("密码");
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The password input type together with the transformation method hides the typed
        // characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setCompoundDrawablePadding((int)(10.0f * density));
        RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(
                (int) (369.0f * density), LayoutParams.WRAP_CONTENT);
        passwordParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        passwordParams.addRule(RelativeLayout.ABOVE, 98);
        passwordParams.bottomMargin = (int) (10.0f * density);
        mScreenLayout.addView(password, passwordParams);
        
        EditText    username    = generateEditText(this, ID_LOGIN_USERNAME);
        username.setHint("用户名/手机号码");
        username.setSingleLine();
        username.setCompoundDrawablePadding((int)(10.0f * density));
        RelativeLayout.LayoutParams usernameParams = new RelativeLayout.LayoutParams((int)(369.0f * density), LayoutParams.WRAP_CONTENT);
        usernameParams.bottomMargin = (int)(10.0f * density);
        usernameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        usernameParams.addRule(RelativeLayout.ABOVE, ID_LOGIN_PASSWORD);
        mScreenLayout.addView(username, usernameParams);
        // Lets a rotation rebuild this form.
        mState  = STATE_LOGIN_USERNAME_LOGIN;
    }
    
    /**
     * Landscape spinner, vertically centered and 115 dp in from the right edge; at density 1.5
     * that is (int) 172.5 = 172 px.
     */
    private void setupLoadingLand() {
        clearContent();
        
        final float density = Configuration.getDensity(this);
        
        ImageView   loading = prepareLoadingImage();
        loading.setId(54);
        RelativeLayout.LayoutParams params  = generateWrapParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin  = (int)(115.0f * density);
        
        final AnimationDrawable mAniDrawable = (AnimationDrawable) loading.getDrawable();
        // 启动动画效果
        loading.post(new Runnable() {
            @Override
            public void run() {
                if (null != mAniDrawable) {
                    mAniDrawable.start();
                }
            }
        });
        
        mRoot.addView(loading, params);
        mState  = STATE_LOGIN_LOADING;
    }
    
    /**
     * Returning-player screen: avatar, welcome text and read-only nickname above a start button
     * that only closes the activity.
     */
    private void setupLoginSuccess() {
        
        clearContent();
        
        // Needs the current player set by retrieveAccountInfo, since the nickname and avatarUrl
        // are read from it.
        Player  player        = mInternal.getCurrentPlayer();
        float density       = Configuration.getDensity(this);
        
        String playerNickname = player.nickname;
        
        RelativeLayout  mScreenLayout    = new RelativeLayout(this);        
        RelativeLayout.LayoutParams params  = generateFillParams();
        params.bottomMargin = (int)(80.0f * density);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRoot.addView(mScreenLayout, params);
        
        // start quick play
        TextView startBtn   = generateTextView(this, 99, "开始游戏");
        startBtn.setGravity(Gravity.CENTER);
        startBtn.setTextColor(0xff393939);
        startBtn.setTextSize(16.0f);
        startBtn.setBackgroundDrawable(dgcDrawable(R.drawable.dgc_btn_addfriend));
        startBtn.setOnClickListener(mQuickPlayStartListener);
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
                (int) (381.0f * density), LayoutParams.WRAP_CONTENT);
        startParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        startParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mScreenLayout.addView(startBtn, startParams);
        
        // nickname & desc
        LinearLayout    nicknameDesc    = new LinearLayout(this);
        nicknameDesc.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_bg_userinfo));
        RelativeLayout.LayoutParams nicknameParams  = new RelativeLayout.LayoutParams(
                (int) (369.0f * density), LayoutParams.WRAP_CONTENT);
        nicknameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nicknameParams.bottomMargin = (int) (20.0f * density);
        // Placed 20 dp above the start button (id 99).
        nicknameParams.addRule(RelativeLayout.ABOVE, 99);
        mScreenLayout.addView(nicknameDesc, nicknameParams);
        
        final ImageView   avatar    = new ImageView(this);
        avatar.setImageDrawable(mInternal.getDrawable(R.drawable.dgc_icon_head_defualt_small));
        // Padding keeps the loaded avatar inside the frame background; the top is a fixed 1 px and
        // the other sides scale with density.
        avatar.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
        avatar.setPadding(Math.round(3.0f * density),           // left
                1,  // top
                Math.round(4.0f * density),         // right
                Math.round(6.0f * density));        // bottom
        LinearLayout.LayoutParams   avatarParams    = new LinearLayout.LayoutParams(
                (int)(65.0f * density), (int)(65.0f * density));
        avatarParams.leftMargin = (int)(20.0f * density);
        avatarParams.gravity    = Gravity.CENTER_VERTICAL;
        nicknameDesc.addView(avatar, avatarParams);
        // Replaces the default head image with the player's avatar loaded from avatarUrl.
        BitmapRequest.fillImageView(player.avatarUrl, avatar);
        
        RelativeLayout   nicknameDescLayout  = new RelativeLayout(this);
        LinearLayout.LayoutParams descParams    = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        descParams.setMargins((int)(20.0f * density), (int)(10.0f * density),
                (int)(20.0f * density), (int)(10.0f * density));
        descParams.gravity  = Gravity.CENTER_VERTICAL;
        nicknameDesc.addView(nicknameDescLayout, descParams);
        
        TextView    desc    = generateTextView(this, 211, "欢迎回到乐逗空间！");
        desc.setTextColor(0xff616261);
        desc.setTextSize(14.0f);
        nicknameDescLayout.addView(desc, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        
        // read-only nickname, so the start button skips the profile update
        TextView    nickname    = new TextView(this);
        nickname.setId(ID_EDIT_NICKNAME);
        nickname.setSingleLine();
        nickname.setText(playerNickname);
        nickname.setTextColor(0xff27526B);
        nickname.setTextSize(14.0f);
        RelativeLayout.LayoutParams nicknameInputParams  = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        nicknameInputParams.addRule(RelativeLayout.BELOW, 211);
        nicknameDescLayout.addView(nickname, nicknameInputParams);
        
        // Lets a rotation rebuild this screen.
        mState  = STATE_LOGIN_SUCCESS;
    }
    
    /**
     * First-login screen: the same start button, but the nickname is an EditText prefilled with
     * the current name, next to a hint view (ID_EDIT_NICKNAME_DESC) that a failed profile update
     * writes into.
     */
    private void setupLoginSuccessFirst() {
        clearContent();
        
        Player  player        = mInternal.getCurrentPlayer();
        float density       = Configuration.getDensity(this);
        
        String playerNickname = player.nickname;
        
        RelativeLayout  mScreenLayout    = new RelativeLayout(this);        
        RelativeLayout.LayoutParams params  = generateFillParams();
        params.bottomMargin = (int)(80.0f * density);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRoot.addView(mScreenLayout, params);
        
        // start quick play
        TextView startBtn   = generateTextView(this, 99, "开始游戏");
        startBtn.setGravity(Gravity.CENTER);
        startBtn.setTextColor(0xff393939);
        startBtn.setTextSize(16.0f);
        startBtn.setBackgroundDrawable(dgcDrawable(R.drawable.dgc_btn_addfriend));
        startBtn.setOnClickListener(mQuickPlayStartListener);
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
                (int) (381.0f * density), LayoutParams.WRAP_CONTENT);
        startParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        startParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mScreenLayout.addView(startBtn, startParams);
        
        // nickname & desc
        LinearLayout    nicknameDesc    = new LinearLayout(this);
        RelativeLayout.LayoutParams nicknameParams  = new RelativeLayout.LayoutParams(
                (int) (369.0f * density), LayoutParams.WRAP_CONTENT);
        nicknameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nicknameParams.bottomMargin = (int) (20.0f * density);
        nicknameParams.addRule(RelativeLayout.ABOVE, 99);
        mScreenLayout.addView(nicknameDesc, nicknameParams);

        
        RelativeLayout   nicknameDescLayout  = new RelativeLayout(this);
        LinearLayout.LayoutParams descParams    = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        descParams.gravity  = Gravity.CENTER_VERTICAL;
        nicknameDesc.addView(nicknameDescLayout, descParams);
        
        TextView    desc    = generateTextView(this, 211, "用户名");
        desc.setTextColor(0xff54A4D6);
        desc.setTextSize(17.0f);
        nicknameDescLayout.addView(desc, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        
        // This text is replaced in red by the server message when saving the nickname fails.
        TextView  nicknamedesc  = generateTextView(this, ID_EDIT_NICKNAME_DESC, "设置您自己的用户名");
        nicknamedesc.setSingleLine(true);
        nicknamedesc.setTextColor(0xff679DBB);
        nicknamedesc.setTextSize(13.0f);
        RelativeLayout.LayoutParams    nickdescParams  = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nickdescParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nicknameDescLayout.addView(nicknamedesc, nickdescParams);
        
        // Being an EditText is what makes mQuickPlayStartListener validate and save the name.
        EditText    nickname    = new EditText(this);
        nickname.setId(ID_EDIT_NICKNAME);
        nickname.setSingleLine();
        nickname.setText(playerNickname);
        nickname.setBackgroundDrawable(dgcDrawable(R.drawable.dgc_bg_userinfo2));
        RelativeLayout.LayoutParams nicknameInputParams  = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        nicknameInputParams.addRule(RelativeLayout.BELOW, 211);
        nicknameDescLayout.addView(nickname, nicknameInputParams);
        // Lets a rotation rebuild this screen.
        mState  = STATE_LOGIN_SUCCESS_FIRST;
    }

	/**
	 * Rebuilds the current screen for the new orientation; only the spinner has a landscape
	 * variant, so the other screens are rebuilt in portrait and left unchanged in landscape.
	 */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Updated before the switch because clearContent, called by every setup method, reads
		// mIsLand.
		mIsLand = determineIsLand();
		switch (mState) {
		case STATE_LOGIN_LOADING:
			if (mIsLand) {
				setupLoadingLand();
			} else {
				setupLoading();
			}
			break;
		case STATE_LOGIN_USERNAME_LOGIN:
			if (!mIsLand) {
				setupUsernameLogin();
			}
			break;
		case STATE_LOGIN_SINA:
			if (!mIsLand) {
				setupSinaLogin();
			}
			break;

		case STATE_LOGIN_SUCCESS:
			if (!mIsLand) {
				setupLoginSuccess();
			}
			break;
		case STATE_LOGIN_SUCCESS_FIRST:
			if (!mIsLand) {
				setupLoginSuccessFirst();
			}
			break;
		}
	}

	/**
	 * Sets up shared state and the root view, then starts the OAuth chain with the request token
	 * call and shows the spinner.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设定屏幕为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// mInternal and mRoot are set before the request starts because the OAuth callbacks use
		// both.
		mInternal = DGCInternal.getInstance();
		mDGCDelegate = mInternal.getDelegate();
		mIsLand = determineIsLand();
		
		mRoot = new RelativeLayout(this);
        mRoot.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		setContentView(mRoot);
		
		mOAuthRequest.retrieveRequestToken();
		// Orientation was read after the portrait request, so a device still in landscape at this
		// point gets the landscape spinner.
		if (mIsLand) {
			setupLoadingLand();
		} else {
			setupLoading();
		}
	}
	
	/**
	 * 新浪微博授权界面
	 */
	private void setupSinaLogin() {
		// Sina login form: a title, an image, account and password rows, and confirm and cancel
		// buttons; the fields and the confirm button are kept in fields for the xAuth listener.
		clearContent();
		// Replaces the background image that clearContent set in portrait with plain white.
		mRoot.setBackgroundColor(0xffffffff);
		final float density = Configuration.getDensity(this);
		
		LinearLayout layout1 = new LinearLayout(this);
		//添加背景图片
		layout1.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_bg_sinalogin));
		layout1.setOrientation(LinearLayout.VERTICAL);
		mRoot.addView(layout1,generateFillParams());
		
		//添加logo
		TextView logo = generateTextView(this,-1, "乐逗游戏 新浪微博核心合作伙伴");
		logo.setGravity(Gravity.CENTER);
		logo.setTextColor(0xff888888);
		logo.setTextSize(18.0f);
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		logoParams.topMargin = (int)(140.0f*density);
		layout1.addView(logo,logoParams);
		
		//图片
		ImageView picImage = new ImageView(this);
		picImage.setImageDrawable(mInternal.getDrawable(R.drawable.dgc_img_ledou2sina));
		LinearLayout.LayoutParams picParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		picParams.topMargin = (int)(20.0f*density);
		picParams.gravity = Gravity.CENTER;
		layout1.addView(picImage,picParams);

		//账号布局
		LinearLayout layout2 = new LinearLayout(this);		
		layout1.addView(layout2,new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		//账号文本
		TextView uNameText = generateTextView(this, -1, "账号：");
		uNameText.setGravity(Gravity.CENTER_VERTICAL);
		uNameText.setTextColor(0xff000000);
		uNameText.setTextSize(15.0f);
		LinearLayout.LayoutParams uNameParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		uNameParams.leftMargin = (int)(30.0f*density);
		layout2.addView(uNameText,uNameParams);
		EditText uName = new EditText(this);		
		uName.setSingleLine();
		uName.setBackgroundDrawable(mInternal
				.getDrawable(R.drawable.dgc_bg_sinainput));
		LinearLayout.LayoutParams uNameTextParams = new LinearLayout.LayoutParams(
				(int)(362.0f*density), LayoutParams.WRAP_CONTENT);
		uNameTextParams.leftMargin = (int)(5.0f*density);
		layout2.addView(uName,uNameTextParams);
		// Kept for mSinaXAuthClickListener, which reads the text when the confirm button is
		// tapped.
		mUserName = uName;
		
		//密码布局
		LinearLayout layout3 = new LinearLayout(this);		
		LinearLayout.LayoutParams layout3params = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout3params.topMargin = (int)(15.0f*density);
		layout1.addView(layout3,layout3params);
		//密码文本
		TextView pwdText = generateTextView(this,-1, "密码：");
		pwdText.setGravity(Gravity.CENTER_VERTICAL);
		pwdText.setTextColor(0xff000000);
		pwdText.setTextSize(15.0f);
		LinearLayout.LayoutParams pwdParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pwdParams.leftMargin = (int)(30.0f*density);
		layout3.addView(pwdText,pwdParams);
		//密码输入框
		EditText pwdTextView = new EditText(this);
		pwdTextView.setSingleLine();
        pwdTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwdTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		pwdTextView.setBackgroundDrawable(mInternal
				.getDrawable(R.drawable.dgc_bg_sinainput));
		LinearLayout.LayoutParams pwdTextParams = new LinearLayout.LayoutParams(
				(int)(362.0f*density), LayoutParams.WRAP_CONTENT);
		pwdTextParams.leftMargin = (int)(5.0f*density);
		layout3.addView(pwdTextView,pwdTextParams);
		mPassword = pwdTextView;
		
		//按钮布局
		LinearLayout layout4 = new LinearLayout(this);		
		LinearLayout.LayoutParams layout4params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layout4params.topMargin = (int)(55.0f*density);
		layout4params.leftMargin = (int)(20.0f*density);
		layout4params.rightMargin = (int)(20.0f*density);
		layout1.addView(layout4,layout4params);
		
		//sure button
		Button btnSure = new Button(this);
		// Saved so blockBtn and unblockBtn can toggle it during the xAuth request.
		sinaSureBtn = btnSure;
		btnSure.setBackgroundDrawable(mInternal
				.getDrawable(R.drawable.dgc_btn_sinalogin_selector));
		
		btnSure.setOnClickListener(mSinaXAuthClickListener);
		layout4.addView(btnSure, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,(int)(47.0f*density)));
		
		//cancel button
		Button cancelBtn = new Button(this);
		cancelBtn.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_btn_sinacacel_selector));
		// Cancel goes back to the username form in portrait and does nothing in landscape.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (!mIsLand) {
                    setupUsernameLogin();
                }
            }
        });
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,(int)(47.0f*density));
		cancelParams.leftMargin = (int)(20.0f*density);
		layout4.addView(cancelBtn,cancelParams);
		
		// This state makes the back key and the access-token success step treat the login as a
		// Sina login.
		mState = STATE_LOGIN_SINA;
	}
	
	/**
	 * Back on the Sina form returns to the username form (in portrait) and is consumed; any other
	 * key or screen gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK && mState == STATE_LOGIN_SINA) {
	        if (!mIsLand) {
                setupUsernameLogin();
            }
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as the current one with DGC each time it comes to the front.
		DGC.setCurrentActivity(this);
	}
}
