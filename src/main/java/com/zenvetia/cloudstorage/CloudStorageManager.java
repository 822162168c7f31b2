package com.zenvetia.cloudstorage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The main class of CloudStorageSDK, implemented as a singleton.<br>
 * To use a cloud service like Dropbox or Google Drive, you must
 * first setServiceProvider() to specify which one to use. And then, login()
 * into that service.<br>
 * After logged in, CRUD operations are available:<br>
 * 1. Create a folder.<br>
 * 2. Upload a file to the cloud service.<br>
 * 3. Download a file to local storage.<br>
 * 4. Delete a file from the cloud service.<br>
 * 5. Retrieve the contents of a folder.<br>
 * 6. Retrieve the details of a file or a folder.<br>
 * 7. Create or destroy a shared link to the specified file within the cloud service.<br>
 * <pre>
 * METHOD LIST
 * ------------------------------------------------------------------
 * login()            -  login this app into a cloud service
 * logout()           -  logout this app from the cloud service
 * listFiles()        -  list the contents of a folder
 * createFolder()     -  create a new folder
 * uploadFile()       -  upload a file from local storage
 * downloadFile()     -  download a file to local storage
 * deleteFile()       -  delete a file
 * createSharedLink() -  provide a link that anyone can access
 * getFile()          -  retrieve the details of a file or a folder
 * ------------------------------------------------------------------
 * </pre>
 * At any time, you can setTheme() with a theme resource id for the cloud storage UI.
 */
public class CloudStorageManager {
	private static void log(String msg){
		// Concatenating with "" turns a null message into the text "null".
		Log.d(CloudStorageManager.class.getName(), "" + msg);
	}
		
	/**
	 * Supported cloud service provider can be set via setServiceProvider().
	 * Used as a parameter.
	 */
	public static class ServiceProvider{
		/**
		 * This is the default value meaning no provider is assigned.
		 * Didn't call setServiceProvider() yet.
		 */
		public static final int NONE = 0;		
				
		/**
		 * Used for Dropbox.
		 */
		public static final int DROPBOX = 1;
		
		/**
		 * Used for Baidu Cloud (no service instance is provided for it).
		 */
		public static final int BAIDU_CLOUD = 2;

		/**
		 * Used for Google Drive.
		 */
		public static final int GOOGLE_DRIVE = 3;

		/**
		 * Used for Huawei DBank (no service instance is provided for it).
		 */
		public static final int HUAWEI_DBANK = 4;

		/**
		 * Used for Weibo Vdisk (no service instance is provided for it).
		 */
		public static final int WEIBO_VDISK = 5;

		/**
		 * Used for Dropbox V2.
		 */
		public static final int DROPBOX_V2 = 6;

		/**
		 * Used for Google Drive (with sign-in).
		 */
		public static final int GOOGLE_DRIVE_SIGN_IN = 7;
	}

	/**
	 * Used inside this class.
	 */
	protected static class Action{
		protected final static int ACTION_NONE = 0;
		
		/**
		 * Login to some cloud service
		 */
		protected final static int ACTION_LOGIN = 1;
	}
	
	/**
	 * Identifies an extra. This key maps to the action that CloudStorageActivity should perform.
	 */
	protected final static String INTENT_ACTION = "com_zenvetia_cloudstorage_intent_action";
	
	/**
	 * Everyone should get the same service provider.
	 */
	protected static int mServiceProvider = ServiceProvider.NONE;
	
	/**
	 * Everyone should get the same theme value.
	 */
	protected static int mTheme = 0;
	
	/**
	 * Singleton
	 */
	private static CloudStorageManager mInstance = new CloudStorageManager();
	
	/**
	 * Singleton
	 */
	private CloudStorageManager(){
	}
	
	/**
	 * Get the singleton instance
	 * @return The singleton instance
	 */
	public static CloudStorageManager getInstance(){
		// All state is static, so this instance holds nothing of its own. It serves only as the
		// receiver for the instance methods.
		return mInstance;
	}
		
	/**
	 * Specify the provider of the cloud service you'd like to use
	 * @param serviceProvider Should be ServiceProvider.DROPBOX, ServiceProvider.GOOGLE_DRIVE, etc
	 */
	public static void setServiceProvider(int serviceProvider){
		// There is no range check, and an unknown value behaves like NONE because
		// getServiceInstance() returns null for it. Entries created under the previous provider
		// fail checkValidFile() and checkValidFolder() after a switch.
		mServiceProvider = serviceProvider;
	}
	
	/**
	 * Get the provider of the cloud service you're using
	 * @return ServiceProvider.DROPBOX, ServiceProvider.GOOGLE_DRIVE, etc
	 */
	public static int getServiceProvider(){
		return mServiceProvider;
	}
	
	/**
	 * Return an instance of the cloud service based on the service provider
	 * @return An instance of the cloud service, or null if the provider is not supported
	 */
	protected CloudBase getServiceInstance(){
		// A new provider id must be mapped here. Anything unmapped, including NONE and values not
		// defined in ServiceProvider, yields null, and every public operation then returns false.
		CloudBase serviceInstance = null;
		// The provider is read again on each call, so setServiceProvider() takes effect on the
		// next operation without fetching the manager again.
		switch(mServiceProvider){
			case ServiceProvider.NONE:
				break;
			case ServiceProvider.DROPBOX:
				serviceInstance = Dropbox.getInstance();
				break;
			case ServiceProvider.BAIDU_CLOUD:
				break;
			case ServiceProvider.GOOGLE_DRIVE:
				serviceInstance = GoogleDrive.getInstance();
				break;
			case ServiceProvider.HUAWEI_DBANK:
				break;
			case ServiceProvider.WEIBO_VDISK:
				break;
			case ServiceProvider.DROPBOX_V2:
				serviceInstance = DropboxV2.getInstance();
				break;
			case ServiceProvider.GOOGLE_DRIVE_SIGN_IN:
				serviceInstance = GoogleDriveSignIn.getInstance();
				break;
			default: 			
				break;
		}
		return serviceInstance;
	}
	
	/**
	 * Specify the theme for the cloud storage UI
	 * @param theme A theme resource id
	 */
	public static void setTheme(int theme){
		mTheme = theme;
	}
	
	/**
	 * Get the theme that is to be used for the cloud storage UI
	 * @return The theme resource id
	 */
	public static int getTheme(){
		return mTheme;
	}
	
	/**
	 * Check if this app is logged in to the cloud service or not
	 * @param context for UI
	 * @return true if yes, or false otherwise
	 */
	public boolean isLoggedIn(Context context){		
		// Returns false instead of throwing when no provider is set or the context is null.
		if(getServiceInstance() == null || context == null){
			return false;
		}
		else{
			return getServiceInstance().isLoggedIn(context);
		}		
	}

	/**
	 * Set OAuth tokens manually
	 */
	public boolean setKey(Context context, String... values) {
		if(getServiceInstance() == null || context == null || values == null) {
			return false;
		}
		else
			return getServiceInstance().setKey(context, values);
	}
	
	/**
	 * Return the current OAuth tokens (can be used for logging in manually)
	 * @param context The context which holds this CloudStorageManager instance
	 * @return The tokens, or an empty array if unavailable
	 */
	public String[] getKey(Context context) {
		// An empty array, never null, is returned when there is no provider or context, so callers
		// can test its length.
		if(getServiceInstance() == null || context == null) 
			return new String[0];
		else
			return getServiceInstance().getKey(context);
	}

	/**
	 * Set the access tokens of OAuth manually
	 * @param context The context which holds this CloudStorageManager instance 
	 * @param values The tokens to be set
	 * @return If the token has been set successfully or not
	 */
	public boolean setAccessTokenManually(Context context, String... values) {
		if(getServiceInstance() == null || context == null || values == null)
			return false;
		else
			return getServiceInstance().setAccessTokenManually(context, values);
	}
	
	/**
	 * Return the current access tokens of OAuth (can be used for logging in manually)
	 * @param context The context which holds this CloudStorageManager instance
	 * @return The access token
	 */
	public String[] getAccessToken(Context context) {
		// Same empty-array rule as getKey().
		if(getServiceInstance() == null || context == null) 
			return new String[0];
		else
			return getServiceInstance().getAccessToken(context);
	}
	
	/**
	 * Login into the cloud service<br>
	 * (async process)
	 * @param contextForUI A context for UI
	 * @param contextForAuth A context for authentication
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 * @return Is the process of login supported or not
	 */
	public boolean login(Context contextForUI, Context contextForAuth, final int id, final CloudListener cloudListener){
		log("login()");
		boolean isSupported = true;
		switch(mServiceProvider){
		case ServiceProvider.DROPBOX:
		case ServiceProvider.GOOGLE_DRIVE:
		case ServiceProvider.DROPBOX_V2:
		case ServiceProvider.GOOGLE_DRIVE_SIGN_IN:
			if(getServiceInstance() == null 
			|| contextForUI == null
			|| contextForAuth == null
			|| cloudListener == null){
				isSupported = false;
			}
			else{
				// These four providers are not logged in from here. The auth context, id and
				// listener are stored on the shared service instance before CloudStorageActivity
				// starts, because the intent carries only the action extra. A true result means
				// the activity was launched, not that login finished.
				getServiceInstance().mContextForAuthForLogin = contextForAuth;
				getServiceInstance().mIdForLogin = id;
				getServiceInstance().mCloudListenerForLogin = cloudListener;
				Intent intent = new Intent(contextForUI, CloudStorageActivity.class);
				intent.putExtra(CloudStorageManager.INTENT_ACTION, Action.ACTION_LOGIN);
				contextForUI.startActivity(intent);
			}
			break;
		case ServiceProvider.BAIDU_CLOUD:			
		case ServiceProvider.HUAWEI_DBANK:
		case ServiceProvider.WEIBO_VDISK:	
		default:
			// Under the current mapping in getServiceInstance(), every provider that reaches this
			// branch has no instance, so the result is false. The direct login() call runs only
			// once such a provider is given an instance.
			if(getServiceInstance() == null 
			|| contextForUI == null
			|| contextForAuth == null
			|| cloudListener == null
			|| !getServiceInstance().login(contextForUI, contextForAuth, id, cloudListener)){
				isSupported = false;
			}
			break;
		}
		return isSupported;
	}
	
	/**
	 * Logout from the cloud service<br>
	 * (async process)
	 * @return Is this process supported or not
	 */
	public boolean logout(Context context, final int id, final CloudListener cloudListener){
		log("logout()");
		// False covers both rejected arguments and a service that declines to log out.
		if(getServiceInstance() == null || context == null || cloudListener == null || !getServiceInstance().logout(context, id, cloudListener)){
			return false;
		}
		return true;
	}

	/**
	 * Get cloud storage quota info
	 * @param context A context that you'd like to start tasks with
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 * @return Is this action supported or not
	 */
	public boolean getDriveInfo(Context context, final int id, final CloudListener cloudListener) {
		if(getServiceInstance() == null || context == null || cloudListener == null || !getServiceInstance().getDriveInfo(context, id, cloudListener))
			return false;
		else
			return true;
	}
	
	/**
	 * List all the files and sub-folders under the specified folder
	 * @param context A context that you'd like to start tasks with
	 * @param parentFolder The parent where the files and folders are located
	 * @param filenameExtensions Could be null for all file types or filename extensions(ex. pdf, png, doc, xls, zip...)
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 */
	public boolean listFiles(Context context, CloudEntry parentFolder, String filenameExtensions, final int id, final CloudListener cloudListener){
		// A null parent means the root. The synthesized entry takes the current provider, type
		// "folder" and the empty path, so it passes checkValidFolder() unless the provider is
		// NONE.
		if(parentFolder == null){	//no specific parent folder
			parentFolder = new CloudEntry();
			parentFolder.mServiceProvider = CloudStorageManager.mServiceProvider;
			parentFolder.mType = "folder";
			parentFolder.mPath = "";
		}
		// Validation runs before delegation, and short-circuiting means the service is asked only
		// when every argument has passed. The service's own refusal is also reported as false.
		if(getServiceInstance() == null
		|| context == null
		|| !CloudUtils.checkValidFolder(parentFolder)
		|| cloudListener == null 
		|| !getServiceInstance().listFiles(
				context, 
				parentFolder, 
				CloudUtils.trimFileExt(filenameExtensions), 
				id, 
				cloudListener)){
			return false;
		}
		return true;
	}
		
	/**
	 * Get the details of a file or a folder in a parent folder
	 * @param context A context that you'd like to start tasks with
	 * @param parentFolder The parent folder object which the file is in
	 * @param fileName The name of a file or a folder
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 */
	public boolean getFile(Context context, CloudEntry parentFolder, String fileName, final int id, final CloudListener cloudListener){
		if(getServiceInstance() == null
		|| context == null
		|| !CloudUtils.checkValidFolder(parentFolder)		
		|| !CloudUtils.checkValidString(fileName)
		|| cloudListener == null 
		|| !getServiceInstance().getFile(
				context, 
				parentFolder, 
				CloudUtils.trimName(fileName), 
				id, 
				cloudListener)){
			return false;
		}
		return true;
	}
		
	/**
	 * Get the details of a file or a folder at the specified path
	 * @param context A context that you'd like to start tasks with
	 * @param parentFolderPath The full path of the parent folder
	 * @param fileName The name of a file or a folder
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 */
	public boolean getFile(Context context, String parentFolderPath, String fileName, final int id, final CloudListener cloudListener){
		// The parent path is not validated here. trimPath() turns null or "/" into "", the root
		// form that listFiles() also uses.
		if(getServiceInstance() == null
		|| context == null
		|| !CloudUtils.checkValidString(fileName)
		|| cloudListener == null 
		|| !getServiceInstance().getFile(
				context, 
				CloudUtils.trimPath(parentFolderPath),
				CloudUtils.trimName(fileName),
				id, 
				cloudListener)){
			return false;
		}
		return true;
	}
	
	/**
	 * Get the file by its cloud entry id
	 * @param context A context that you'd like to start tasks with
	 * @param cloudEntryId The id of the file in the cloud service
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 */
	public boolean getFile(Context context, String cloudEntryId, final int id, final CloudListener cloudListener){
		if(getServiceInstance() == null
		|| context == null
		|| !CloudUtils.checkValidString(cloudEntryId)
		|| cloudListener == null 
		|| !getServiceInstance().getFile(
				context, 
				cloudEntryId, 
				id, 
				cloudListener)){
			return false;
		}
		return true;
	}
		
	/**
	 * Download a file from the cloud service and store it to local storage
	 * @param context A context that you'd like to start tasks with
	 * @param targetFilePath The target file path that you'd like to store this file
	 * @param sourceFile The source file in the cloud service
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 */
	public boolean downloadFile(Context context, String targetFilePath, CloudEntry sourceFile, final int id, final CloudListener cloudListener){
		// sourceFile must be a non-folder entry of the current provider. The local target is
		// normalized, so "storage/x.pdf/" becomes "/storage/x.pdf".
		if(getServiceInstance() == null
		|| context == null
		|| !CloudUtils.checkValidString(targetFilePath)
		|| !CloudUtils.checkValidFile(sourceFile)
		|| cloudListener == null 
		|| !getServiceInstance().downloadFile(
				context, 
				CloudUtils.trimPath(targetFilePath),
				sourceFile, 
				id, 
				cloudListener)){

			return false;
		}
		return true;
	}
		
	/**
	 * Download a file by its cloud entry id and store it to a specific location
	 * @param context A context that you'd like to start tasks with
	 * @param targetFilePath The target file path that you'd like to store this file
	 * @param cloudEntryId The id of the file in the cloud service
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 */
	public boolean downloadFile(Context context, String targetFilePath, final String cloudEntryId, final int id, final CloudListener cloudListener){
		if(getServiceInstance() == null
		|| context == null
		|| !CloudUtils.checkValidString(targetFilePath)
		|| !CloudUtils.checkValidString(cloudEntryId)
		|| cloudListener == null 
		|| !getServiceInstance().downloadFile(
				context, 
				CloudUtils.trimPath(targetFilePath),
				cloudEntryId, 
				id, 
				cloudListener)){

			return false;
		}
		return true;
	}

	 /**
	  * Upload a file to the cloud service
	  * @param context A context that you'd like to start tasks with
	  * @param targetParentFolder The folder where you'd like to upload the file
	  * @param targetFileName The name of the file
	  * @param sourceFilePath The file path in local storage
	  * @param id For the caller to identify which action this is for in the callback
	  * @param cloudListener The listener for receiving all information about a cloud service
	  */
	public boolean uploadFile(Context context, CloudEntry targetParentFolder, String targetFileName, String sourceFilePath, final int id, final CloudListener cloudListener){
		if(getServiceInstance() == null
		|| context == null
		|| !CloudUtils.checkValidFolder(targetParentFolder)
		|| !CloudUtils.checkValidString(targetFileName)
		|| !CloudUtils.checkValidString(sourceFilePath)
		|| cloudListener == null 
		|| !getServiceInstance().uploadFile(
				context, 
				targetParentFolder, 
				CloudUtils.trimName(targetFileName),
				CloudUtils.trimPath(sourceFilePath),	//Don't trim a file's path with '/'
				id,
				cloudListener)){

			return false;
		}
		return true;
	}
	
	/**
	 * Delete a file from the cloud service
	 * @param context A context that you'd like to start tasks with
	 * @param file The file in the cloud service
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 * @return Is this action supported or not
	 */
	public boolean deleteFile(Context context, CloudEntry file, final int id, final CloudListener cloudListener){
		// A folder entry is rejected here, because checkValidFile() requires a type other than
		// "folder".
		if(getServiceInstance() == null 
		|| context == null 
		|| !CloudUtils.checkValidFile(file)
		|| cloudListener == null 
		|| !getServiceInstance().deleteFile(context, file, id, cloudListener)){
			return false;
		}
		return true;
	}
	
	/**
	 * Get the detailed info of a folder
	 * @param context A context that you'd like to start tasks with
	 * @param parentFolder The parent folder object that the folder is under
	 * @param folderName The name of the folder
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 * @return Is this action supported or not
	 */
	public boolean getFolder(Context context, CloudEntry parentFolder, String folderName, final int id, final CloudListener cloudListener){
		if(getServiceInstance() == null
		|| context == null
		|| !CloudUtils.checkValidFolder(parentFolder)
		|| cloudListener == null 
		|| !getServiceInstance().getFolder(
				context, 
				parentFolder, 
				CloudUtils.trimName(folderName), 
				id, 
				cloudListener)){
			return false;
		}
		return true;
	}
	
	/**
	 * Get the detailed info of a folder
	 * @param context A context that you'd like to start tasks with
	 * @param parentFolderPath The parent folder path of the folder
	 * @param folderName The name of the folder
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 * @return Is this action supported or not
	 */
	public boolean getFolder(Context context, String parentFolderPath, String folderName, final int id, final CloudListener cloudListener){
		// Neither name argument is validated in this overload, so a null folderName reaches the
		// service as "" through trimName().
		if(getServiceInstance() == null
		|| context == null
		|| cloudListener == null 
		|| !getServiceInstance().getFolder(
				context, 
				CloudUtils.trimPath(parentFolderPath), 
				CloudUtils.trimName(folderName), 
				id, 
				cloudListener)){
			return false;
		}
		return true;
	}
	
	/**
	 * Create a new folder in the cloud service
	 * @param context A context that you'd like to start tasks with
	 * @param parentFolder The parent folder where you'd like to create the new folder in
	 * @param folderName The name of the new folder
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 * @return Is this action supported or not
	 */
	public boolean createFolder(Context context, CloudEntry parentFolder, String folderName, final int id, final CloudListener cloudListener){
		if(getServiceInstance() == null 
		|| context == null
		|| !CloudUtils.checkValidFolder(parentFolder) 
		|| !CloudUtils.checkValidString(folderName)
		|| cloudListener == null 
		|| !getServiceInstance().createFolder(
				context, 
				parentFolder, 
				CloudUtils.trimName(folderName), 
				id, 
				cloudListener)){
			return false;
		}
		return true;
	}
	
	/**
	 * Create a new folder in the cloud service
	 * @param context A context that you'd like to start tasks with
	 * @param parentFolderPath The parent folder path where you'd like to create the new folder in
	 * @param folderName The name of the new folder
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 * @return Is this action supported or not
	 */
	public boolean createFolder(Context context, String parentFolderPath, String folderName, final int id, final CloudListener cloudListener){
		// Unlike the CloudEntry overload, the parent path is not checked, so null or "" addresses
		// the root.
		if(getServiceInstance() == null 
		|| context == null
		|| !CloudUtils.checkValidString(folderName)
		|| cloudListener == null 
		|| !getServiceInstance().createFolder(
				context, 
				CloudUtils.trimPath(parentFolderPath), 
				CloudUtils.trimName(folderName), 
				id, 
				cloudListener)){
			return false;
		}
		return true;
	}

	/**
	 * Provide a URL where anyone can download the file
	 * @param context A context that you'd like to start tasks with
	 * @param file The file in the cloud service
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 * @return Is this action supported or not
	 */
	public boolean createSharedLink(Context context, CloudEntry file, final int id, final CloudListener cloudListener){
		if(getServiceInstance() == null 
		|| context == null 
		|| !CloudUtils.checkValidFile(file)
		|| cloudListener == null 
		|| !getServiceInstance().createSharedLink(context, file, id, cloudListener)){
			return false;
		}
		return true;
	}
	
	/**
	 * Destroy a shared link of a file so that a new shared link needs to be generated before sharing
	 * @param context A context that you'd like to start tasks with
	 * @param file The file in the cloud service
	 * @param id For the caller to identify which action this is for in the callback
	 * @param cloudListener The listener for receiving all information about a cloud service
	 * @return Is this action supported or not
	 */
	public boolean destroySharedLink(Context context, CloudEntry file, final int id, final CloudListener cloudListener){
		if(getServiceInstance() == null 
		|| context == null 
		|| !CloudUtils.checkValidFile(file)
		|| cloudListener == null 
		|| !getServiceInstance().destroySharedLink(context, file, id, cloudListener)){
			return false;
		}
		return true;
	}

	/**
	 * Sort the CloudEntry list by a specific sorting method
	 * @param cloudEntryList The list to be sorted
	 * @param sortBy 1/2: modified time asc/desc, 3/4: file size asc/desc, 5/6: name asc/desc
	 * @return true if the list has been sorted, or false otherwise
	 */
	public static boolean sortCloudEntryList(ArrayList<CloudEntry> cloudEntryList, int sortBy) {
		// A null list is reported as false rather than throwing.
		if(cloudEntryList == null)
			return false;
		
		// The list is sorted in place. Collections.sort is stable, so entries the comparator
		// treats as equal keep their current order.
		switch(sortBy){
		case 1:
			Collections.sort(cloudEntryList, CloudComparators.MODIFIED_TIME_ASC);
			break;
		case 2:
			Collections.sort(cloudEntryList, CloudComparators.MODIFIED_TIME_DESC);
			break;
		case 3:
			Collections.sort(cloudEntryList, CloudComparators.FILE_SIZE_ASC);
			break;
		case 4:
			Collections.sort(cloudEntryList, CloudComparators.FILE_SIZE_DESC);
			break;
		case 5:
			Collections.sort(cloudEntryList, CloudComparators.NAME_ALPHABET_ASC);
			break;
		case 6:
			Collections.sort(cloudEntryList, CloudComparators.NAME_ALPHABET_DESC);
			break;
		// An unknown sortBy leaves the list untouched and reports false.
		default:
			return false;
		}
		return true;
	}
}
