/*
 * Runs one Google sign-in action inside a short-lived activity. onCreate reads the "action" extra
 * and starts sign-in, sign-out or access revocation. Sign-in opens Google's sign-in screen;
 * onActivityResult then copies the account's name, email, ID, photo and account type into
 * GooglePlatform, passes the ID, name and photo to LoginMgr, and messages the Google agent with
 * success, cancel or failure. The static Instance and the cached static client are shared state:
 * GetGoogleSignInClient builds the client against Instance, so onCreate sets Instance before any
 * action runs. _finished records whether the activity closed on its own path.
 */
package com.pribevan.mars.GooglePlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.PlatformMgr;

public class GoogleLoginProxyActivity extends Activity 
{
	/**
	 * Set in onCreate to the running activity and used as the context for every client built here.
	 * This class never clears it.
	 */
	public static Activity Instance = null;
	
	private GoogleSignInOptions LoginType = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

    /**
     * Cached across activity instances. SignOut and RevokeAccess replace it with a plain games
     * client for their one call and then null it, so the next GetGoogleSignInClient builds the
     * client with ID, email and profile requested.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    
    /**
     * Set on every path here that calls finish. onDestroy checks it so it dismisses the progress
     * dialog only when the activity went away some other way.
     */
    private Boolean _finished = false;
    
  	/**
  	 * Pairs the startActivityForResult call in SignIn with the check in onActivityResult. Results
  	 * carrying any other request code skip all sign-in handling.
  	 */
  	private static final int RC_SIGN_IN = 1;
	
	/**
	 * Builds the client lazily on first use from the games sign-in defaults plus ID, email and
	 * profile. It takes Instance as its context, so it relies on onCreate having already set
	 * Instance.
	 */
	public  static GoogleSignInClient GetGoogleSignInClient()
	{
		if (null == mGoogleSignInClient)
		{
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
					.requestId()
					.requestEmail()
					.requestProfile()
					.build();
			mGoogleSignInClient = GoogleSignIn.getClient(Instance, gso);
		}
		
		return mGoogleSignInClient;
	}
	
  	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

		Instance = this;
		 
		// With no extras, or an action other than exactly "Login", "Logout" or "RevokeAccess",
		// nothing starts and nothing here calls finish.
		Bundle b = getIntent().getExtras();
     	if(b != null)
     	{
     		String aucAction = b.getString("action");
     		
     		if(null != aucAction && aucAction.equals("Login"))
     			SignIn();
     		else if(null != aucAction && aucAction.equals("Logout"))
     			SignOut();
     		else if(null != aucAction && aucAction.equals("RevokeAccess"))
     			RevokeAccess();
		}
    }
  	
	/**
	 * Restores a sign-in without UI. If the last signed-in account already holds the games scopes,
	 * it only logs that account's ID. Otherwise it requests a silent sign-in and, on success,
	 * copies the account details into GooglePlatform as onActivityResult does, but does not notify
	 * LoginMgr or the Google agent.
	 */
	private void SignInSilently()
    {
		GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
		
		GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
		if (GoogleSignIn.hasPermissions(googleSignInAccount, signInOption.getScopeArray())) 
		{
			UjLog.LogErr("[GoogleLoginProxyActivity] SignInSilently GoogleSignIn.hasPermissions : "+googleSignInAccount.getId());
		} 
		else 
		{
	        
        	Task<GoogleSignInAccount> task = GetGoogleSignInClient().silentSignIn();
        	
            // Three listeners are attached. Only the completion listener stores anything; the
            // failure and success listeners just print or log.
            task.addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>()
    				{
    					@Override
    					public void onComplete(@NonNull Task<GoogleSignInAccount> task)
    					{
    						if (task.isSuccessful())
    						{
    							GoogleSignInAccount signedInAccount = task.getResult();
    							// A successful task can still carry a null account, in which case
    							// nothing is stored and nothing is logged.
    							if (signedInAccount != null) 
    							{
    								GooglePlatform.Instance().SetGoogleAccountDisplayName(signedInAccount.getDisplayName());
                                    GooglePlatform.Instance().SetSysGoogleAccountDisplayName(signedInAccount.getDisplayName());
                                    
                                    GooglePlatform.Instance().SetGoogleAccountEmail(signedInAccount.getEmail());
                                    GooglePlatform.Instance().SetSysGoogleAccountEmail(signedInAccount.getEmail());
                                    
                                    GooglePlatform.Instance().SetGoogleAccountUID(signedInAccount.getId());
                                    GooglePlatform.Instance().SetSysGoogleAccountUID(signedInAccount.getId());

                                    GooglePlatform.Instance().SetGoogleAccountUID(signedInAccount.getId());
                                    
                                    if(null != signedInAccount.getPhotoUrl())
                                    {
                                    	GooglePlatform.Instance().SetGoogleAccountPhotoUri(signedInAccount.getPhotoUrl().toString());
                                    	GooglePlatform.Instance().SetSysGoogleAccountPhotoUri(signedInAccount.getPhotoUrl().toString());
                                    }
                                    
                                    if(null != signedInAccount.getAccount())
                                    {
                                    	GooglePlatform.Instance().SetGoogleAccountType(signedInAccount.getAccount().type);
                                    	GooglePlatform.Instance().SetSysGoogleAccountType(signedInAccount.getAccount().type);
                                    }
    							}
    						} 
    						else 
    						{
    							UjLog.LogErr("[GoogleLoginProxyActivity] SignInSilently GoogleSignInAccount: null");
    						}
    					}
					})
					.addOnFailureListener(new OnFailureListener() 
					{
					    @Override
					    public void onFailure(@NonNull Exception e)
					    {
					        e.printStackTrace();
					    }
					})
					.addOnSuccessListener(this, new OnSuccessListener<GoogleSignInAccount>() 
					{
						  @Override
						  public void onSuccess(GoogleSignInAccount signedInAccount) 
						  {
							  UjLog.LogErr("[GoogleLoginProxyActivity] SignInSilently onSuccess Id : "+signedInAccount.getId());							  
						  }
					});
		}
    }
    
    /**
     * Shows the progress dialog before leaving for the sign-in screen. onActivityResult dismisses
     * it when the result returns, and onDestroy does so if the activity is destroyed before
     * finishing on its own path.
     */
    private void SignIn() 
    {
    	WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("Authing"));
    	WaitProgress.Instance().ShowProgress();
    	
        Intent signInIntent = GetGoogleSignInClient().getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		UjLog.LogInfo("[GoogleLoginProxyActivity] requestCode:"+requestCode+" resultCode:"+resultCode);
		
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == RC_SIGN_IN) 
		{
			GoogleSignInResult signInResultFromIntent = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
			// The status code is kept as a string because it goes into the message arguments and
			// is compared as text against the cancel and in-progress codes below.
			String aucStatusCode = Integer.toString(signInResultFromIntent.getStatus().getStatusCode());
			String aucStatusCodeString = GoogleSignInStatusCodes.getStatusCodeString(signInResultFromIntent.getStatus().getStatusCode());
			UjLog.LogInfo("[GoogleLoginProxyActivity] getStatusCode:"+aucStatusCode);	
			
			// Dismissed before any branch, so every outcome clears the dialog started in SignIn,
			// including the early returns.
			WaitProgress.Instance().DismissProgress();
			
			if (signInResultFromIntent.isSuccess())
			{
				GoogleSignInAccount signedInAccount = signInResultFromIntent.getSignInAccount();
				if(signedInAccount != null)
				{
					// An expired account is reported to the agent as a failure. The method returns
					// early after finishing, which skips the shared finish at the end.
					if(signedInAccount.isExpired()) 
					{
						UjLog.LogErr("[GoogleLoginProxyActivity] result isExpired");
						MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GooglePlatform.GOOGLE_LOGIN_FAIL_MSG, new String[]{aucStatusCode, "SignIn is expired"});
						UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError")+":"+aucStatusCode);
						_finished = true;
		    	    	finish();
						return;
					}
					
                    // Each detail goes into both the GoogleAccount and the SysGoogleAccount
                    // setters. The photo and account type are set only when present, so otherwise
                    // their earlier values remain.
                    GooglePlatform.Instance().SetGoogleAccountDisplayName(signedInAccount.getDisplayName());
                    GooglePlatform.Instance().SetSysGoogleAccountDisplayName(signedInAccount.getDisplayName());
                    
                    GooglePlatform.Instance().SetGoogleAccountEmail(signedInAccount.getEmail());
                    GooglePlatform.Instance().SetSysGoogleAccountEmail(signedInAccount.getEmail());
                    
                    GooglePlatform.Instance().SetGoogleAccountUID(signedInAccount.getId());
                    GooglePlatform.Instance().SetSysGoogleAccountUID(signedInAccount.getId());
                    
                    GooglePlatform.Instance().SetGoogleAccountUID(signedInAccount.getId());
                    
                    if(null != signedInAccount.getPhotoUrl())
                    {
                    	GooglePlatform.Instance().SetGoogleAccountPhotoUri(signedInAccount.getPhotoUrl().toString());
                    	GooglePlatform.Instance().SetSysGoogleAccountPhotoUri(signedInAccount.getPhotoUrl().toString());
                    }
                    
                    if(null != signedInAccount.getAccount())
                    {
                    	GooglePlatform.Instance().SetGoogleAccountType(signedInAccount.getAccount().type);
                    	GooglePlatform.Instance().SetSysGoogleAccountType(signedInAccount.getAccount().type);
                    }
					
					// Builds "id,name,photo" with an empty photo part when there is none. For
					// example, ID 123, name Ann and no photo gives "123,Ann,".
					String aucPlatformInfo = "";
					aucPlatformInfo += signedInAccount.getId() + ",";
					aucPlatformInfo += signedInAccount.getDisplayName() + ",";
					aucPlatformInfo += (signedInAccount.getPhotoUrl() != null ? signedInAccount.getPhotoUrl().toString() : "") ;
					// LoginMgr receives the Google identity with platform code 3 before the agent
					// is told the login succeeded.
					LoginMgr.Instance().RequestDispatcherSns(3, aucPlatformInfo);
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GooglePlatform.GOOGLE_LOGIN_SUCCESS_MSG, new String[]{aucStatusCode, aucStatusCodeString});
				}
				else
				{
					UjLog.LogErr("[GoogleLoginProxyActivity] "+"GoogleSignInResult is success but signedInAccount is Null");
					UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError")+":"+aucStatusCode);
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GooglePlatform.GOOGLE_LOGIN_FAIL_MSG, new String[]{aucStatusCode, "GoogleSignInResult is success but signedInAccount is Null"});
					// SignOut drops the half-finished sign-in and finishes the activity, and the
					// shared finish at the end of this method then runs as well.
					SignOut();
				}				
			} 
			else 
			{
				
				// Cancellation and generic failure both show a toast, message the agent, and then
				// fall through to SignOut. The in-progress case returns before reaching it.
				if(aucStatusCode.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
				{
					UjLog.LogErr("[GoogleLoginProxyActivity] canceled");
					UjTools.SafeToast(UjTools.GetStringResource("AuthCanceled"));
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GooglePlatform.GOOGLE_LOGIN_CANCEL_MSG, new String[]{aucStatusCode, aucStatusCodeString});
				}
				// A sign-in is already in progress: close and retry the login with the last platform.
				else if(aucStatusCode.equals(Integer.toString(GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS)))
				{
					_finished = true;
					finish();
					PlatformMgr.Instance().Get(LoginMgr.Instance().get_lastPlatformID()).Login(LoginMgr.Instance().get_lastPlatformArgs());
					return;
				}
				else
				{
					UjLog.LogErr("[GoogleLoginProxyActivity] is not success");
					UjTools.SafeToast(UjTools.GetStringResource("RedisAuthError")+":"+aucStatusCode);
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GooglePlatform.GOOGLE_LOGIN_FAIL_MSG, new String[]{aucStatusCode, aucStatusCodeString});
				}
				SignOut();
			}
		}			
		
		// Reached after success, after the null-account and failure branches, and for any other
		// request code.
		_finished = true;
    	finish();
        	
	}
	@Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	
    	if (!_finished) 
    	{
    		WaitProgress.Instance().DismissProgress();
		}
    }
 
	private void SignOut()
	{
		// Assigned directly, so the GetGoogleSignInClient call below returns this plain games
		// client instead of building the one that requests ID, email and profile.
		mGoogleSignInClient = GoogleSignIn.getClient(Instance, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
		GetGoogleSignInClient().signOut().addOnCompleteListener(this, new OnCompleteListener<Void>()
				{
					@Override
					public void onComplete(@NonNull Task<Void> task)
					{
						UjLog.LogInfo("[GoogleSignInClient SignOut] onComplete");
					}
		});
		// Cleared right after sign-out starts, so a later GetGoogleSignInClient call rebuilds the
		// client with ID, email and profile. The activity then finishes without waiting for the
		// sign-out task, whose listener only logs.
		mGoogleSignInClient = null;
		
		_finished = true;
		finish();
	}
	
	/**
	 * Follows the same pattern as SignOut but revokes access, and its completion listener sends
	 * GOOGLE_REVOKE_ACCESS_MSG to the Google agent with an empty argument array.
	 */
	private void RevokeAccess()
	{
		mGoogleSignInClient = GoogleSignIn.getClient(Instance, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
    	GetGoogleSignInClient().revokeAccess().addOnCompleteListener(this, new OnCompleteListener<Void>() 
    	{
    		@Override
    		public void onComplete(@NonNull Task<Void> task) 
    		{
    			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GooglePlatform.GOOGLE_REVOKE_ACCESS_MSG, new String[]{});
    		}
    	});
    	
    	mGoogleSignInClient = null;
		
		_finished = true;
		finish();
	}
	
}
