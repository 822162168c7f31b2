/*
 * Works through queued batch cards in a background AsyncTask. For each card it prepares the front
 * and rear images, runs the native recognition engine, parses the engine text into a CardModel,
 * stores the card, sets its batch status and broadcasts progress. Clients drive it through the
 * IRecognize binder: startRecognize launches the task unless one is running, and stopRecognize
 * sets flags that the worker polls between cards. A flag file in the data directory holds the ID
 * of the card in progress, so a card left over from an interrupted run is deleted from the batch
 * on the next pass. Plain boolean fields are shared by binder calls, the worker and onPostExecute,
 * which also wakes threads waiting on MainActivity.mBatchSignal.
 */
package com.zenvetia.bcr.worldcard.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.cardviewer.BitmapUtils;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;

public class BatchRecognizeService extends Service
{
	private static final String BATCH_FLAG_FILE = "wcm_batch.txt";
	
	/**
	 * Package signing certificates, looked up once in onCreate; element 0 is passed to the engine
	 * as text.
	 */
	private Signature [] mSignature = null;
	/**
	 * App data directory with a trailing separator, set in onCreate and passed to the engine as
	 * bytes.
	 */
	private String mDBPath = "";
	/**
	 * True from startRecognize until doInBackground ends or stopRecognize clears it; onPostExecute
	 * uses it to start another task.
	 */
	private boolean mIsRunning = false;
	/**
	 * Polled by the worker before each pass and before each card; the worker resets it when it
	 * leaves its outer loop.
	 */
	private boolean mIsStop = false;
	/**
	 * True from the moment a task is created until onPostExecute, so a second task is never
	 * started while one exists; isRecognize reports it.
	 */
	private boolean mIsRecognizing = false;
	/**
	 * While true, the worker sends no progress broadcasts.
	 */
	private boolean mIsDestroy = false;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		if(mSignature == null)
		{
			try
			{
				mSignature = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			}
			catch (PackageManager.NameNotFoundException e) 
			{
				e.printStackTrace();
			}
		}
		mDBPath = getApplicationInfo().dataDir + File.separator;
	}
	
	@Override
	public IBinder onBind(Intent aIntent) 
	{
		return mBinder;
	}
	
	@Override
	public int onStartCommand (Intent aIntent, int aFlags, int aStartID) 
	{
		// Returns the default result; recognition starts only through the binder's startRecognize.
		return super.onStartCommand(aIntent, aFlags, aStartID);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	// Records the card being recognized, so an interrupted run can drop it on the next start
	private boolean generateFlag(final String aCardID)
	{
		boolean aResult = false;
		try
		{
			String aFlagFile = getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
			File aFile = new File(aFlagFile);
			if(aFile != null)
			{
				// A FileOutputStream opened this way truncates the file, so the file only ever
				// holds the latest card ID. writeUTF writes a length-prefixed record, which
				// readFlag reads back with readUTF. The method returns true only if no IOException
				// was thrown.
				FileOutputStream aFOS = new FileOutputStream(aFile);
				if(aFOS != null)
				{
					DataOutputStream aDos = new DataOutputStream(aFOS);
					if(aDos != null)
					{
						aDos.writeUTF(aCardID);
						aDos.close();
					}
					aFOS.close();
					aResult = true;
				}
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return aResult;
	}

	private boolean checkFlag()
	{
		boolean aResult = false;
		String aFlagFile = getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
		File aFile = new File(aFlagFile);
		if(aFile != null)
		{
			// Existence alone counts; an empty or unreadable file still reports true.
			aResult = aFile.exists();
		}
		return aResult;
	}

	private void deleteFlag()
	{
		String aFlagFile = getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
		File aFile = new File(aFlagFile);
		if(aFile != null)
		{
			if(aFile.exists())
			{
				aFile.delete();
			}
		}
	}

	private String readFlag()
	{
		String aResult = null;
		FileInputStream aFis = null;
		try 
		{
			String aFlagFile = getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
			File aFile = new File(aFlagFile);
			if(aFile != null)
			{
				if(aFile.exists())
				{
					aFis = new FileInputStream(aFile);
					if(aFis != null)
					{
						BufferedInputStream aBis = new BufferedInputStream(aFis);
						if(aBis != null)
						{
							DataInputStream aDis = new DataInputStream(aBis);
							if(aDis != null)
							{
								String aLine = null;
								// Reads records until available() reports zero and keeps the last
								// one. The result is null if the file is missing or the first read
								// fails.
								while(aDis.available() != 0) 
								{
									aLine = aDis.readUTF();
									aResult = aLine;
								}
								aDis.close();
							}
							aBis.close();
						}
						aFis.close();
					}
				}
			}
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if(aFis != null)
			{
				try
				{
					aFis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return aResult;
	}
	
	public class BatchRecognizeThread implements Runnable 
	{
		@Override
		public void run() 
		{
			// run() is called directly, so it executes on the caller's thread. It only creates and
			// launches the task; the guard stops a second task while one is alive.
			if(mIsRecognizing == false)
			{
				mIsRecognizing = true;
				RecognizerTask aTask = new RecognizerTask();
				// THREAD_POOL_EXECUTOR runs the task on the shared pool instead of AsyncTask's
				// default serial executor.
				aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	public class RecognizerTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{

			boolean aHasBatchAction = false;
			// Two 1024-char result buffers: slot 0 receives the front side and slot 1 the rear.
			// They are reused for every card.
			int [] aResultSize = { 2, 1024 };
			char [][] aResult = (char [][]) Array.newInstance(char.class, aResultSize);
			ArrayList<BatchModel> aBatchList = null;
			// Each pass clears any leftover flag, loads the queue when the list is empty,
			// processes every card, and empties the list. The loop ends on a stop request or when
			// the queue is empty.
			while(true) 
			{
				if(BatchRecognizeService.this.mIsStop == true) 
				{
					BatchRecognizeService.this.mIsStop = false;
					break;
				}
				else 
				{
					// A flag still present here means an earlier run stopped partway through that
					// card, so the card is removed from the batch instead of being retried.
					if(checkFlag()) 
					{
						String aBatchLastCardID = readFlag();
						if(aBatchLastCardID != null) 
						{
							DBManager.mBatch.deleteBatchCard(aBatchLastCardID);
						}
						deleteFlag();
					}

					if(aBatchList == null || aBatchList.size() == 0) 
					{
						aBatchList = DBManager.mBatch.queryQueuedBatchCards(BatchRecognizeService.this);
					}
					
					// Batch Recognized Card
					if(aBatchList != null && aBatchList.size() > 0) 
					{
						aHasBatchAction = true;
						int aRemaining = aBatchList.size();
						for(BatchModel aBatchModel : aBatchList) 
						{
							Log.i("ZenveTia", "BatchRecognize Start CardID=" + aBatchModel.mCardID);
							Log.i("ZenveTia", "BatchRecognize mIsStop=" + mIsStop);
							
							// Stop is checked before each card, so a card already in progress
							// always completes. The break only leaves this for loop; the list is
							// then cleared and the outer loop sees mIsStop and exits.
							if(BatchRecognizeService.this.mIsStop == true) 
							{
								deleteFlag();
								break;
							}
							else 
							{
								// The flag is written before any image work so that a crash leaves
								// the ID behind. If it cannot be written, the card is marked with
								// status 2 without recognition.
								if(generateFlag(aBatchModel.mCardID) == true) 
								{
									if(aBatchModel.mInfos != null && aBatchModel.mInfos.size() > 0) 
									{
										boolean isCallBizCardEngine = true;
										// Clearing both buffers keeps text from the previous card
										// out of this one. For example, after a two-sided card, a
										// front-only card would otherwise still carry the old rear
										// text in slot 1.
										for(int i = 0; i < aResult.length; i++)  
										{
											Arrays.fill(aResult[i], 0, aResult[i].length, '\0');
										}
										
										// Only the first info for each side is used and duplicates
										// are skipped. mCardSide 0 means front and any other value
										// means rear.
										boolean aIsGetFront = false;
										boolean aIsGetRear = false;
										for(ModelInfo aInfo : aBatchModel.mInfos) 
										{
											boolean aIsFront = true;
											if(aInfo.mCardSide == 0) 
											{
												if(aIsGetFront == true) 
												{
													continue;
												}
												else 
												{
													aIsGetFront = true;
												}
											}
											else 
											{
												if(aIsGetRear == true) 
												{
													continue;
												}
												else 
												{
													aIsFront = false;
													aIsGetRear = true;
												}
											}
											
											String aImageFile = ImageManager.getCardImagePath(aBatchModel.mCardID, aIsFront);
											if(aInfo.mCardSide == 0) 
											{
												String aTmpFile = ImageManager.getTempLoadImagePath(aBatchModel.mCardID);
												if(FileUtil.isFileExists(aTmpFile)) 
												{
													ImageManager.deleteThumbnail(aBatchModel.mCardID);
													BitmapFactory.Options aOpt = BitmapUtils.getSizeOptions(aTmpFile);
													int aBestSampleSize = BitmapUtil.computeSampleSize(aOpt.outWidth, aOpt.outHeight, 1600, 1200);
													if(aBestSampleSize > 1 || (aOpt.outWidth * aOpt.outHeight) > 2000000) 
													{
												        JNISDK.JpegFileResize(aTmpFile.getBytes(), aBestSampleSize, 1600, aImageFile.getBytes());	
													}
													else 
													{
														FileUtil.renameFile(aTmpFile, aImageFile);
													}
												}
											}
											
											String aBitmapFile = ImageManager.getCardBitmapPath(aBatchModel.mCardID, aIsFront);
											// Image source 1 first runs AutoImageProcess, which is
											// given the bitmap and image paths plus eight angle
											// entries all set to -1. If the image cannot be read,
											// status 2 is set here.
											if(aBatchModel.mImageSource == 1) 
											{
												byte [] aImageData = FileUtil.readBytesFromFile(aImageFile);
												if(aImageData != null)
												{
													int[] aAngle = new int[8];
											        for(int i = 0; i < aAngle.length; i++) 
											        {
											        	aAngle[i] = -1;
											        }
													JNISDK_ENHANCE.AutoImageProcess(aImageData, 
																					aInfo.mZoomSize, 
																					aInfo.mImageProcessType, 
																					aAngle, 
																					aBitmapFile.getBytes(), 
																					aImageFile.getBytes(), 
																					1);
												}
												else 
												{
													DBManager.mBatch.updateBatchCard(aBatchModel.mCardID, 2);
												}
											}

											byte [] aImageData = null;
											int isJpeg = 0;
											// The bitmap file is preferred and sent with isJpeg 0;
											// if it is missing or empty, the image file is sent
											// with isJpeg 1.
											aImageData = FileUtil.readBytesFromFile(aBitmapFile);
											
											if(aImageData == null || aImageData.length == 0) 
											{
												isJpeg = 1;
												aImageData = FileUtil.readBytesFromFile(aImageFile);
											}
											
											// The angle is stored in quarter turns, so 270 becomes
											// 3. Sources 1 and 2 override it to -1 below.
											byte aCardAngle = (byte)(aInfo.mAngle / 90);

											if(aImageData != null) 
											{
												int aRet = 0;
												
												if((aBatchModel.mImageSource == 1) || (aBatchModel.mImageSource == 2)) 
												{
													aCardAngle = -1;
												}
												else
												{
													aCardAngle = (byte)(aInfo.mAngle / 90);
												}
												Log.d("ZenveTia", "Batch Understanding_BizCard_Batch isJpeg=" + isJpeg);
												Log.d("ZenveTia", "Batch Understanding_BizCard_Batch raw.length=" + aImageData.length);
												LogUtil.writeToLogFile(BatchRecognizeService.this.getApplicationContext(), "Understanding_BizCard_Batch=" + mIsStop + "\n");
												// The front result goes to slot 0 and the rear to
												// slot 1. The package's first signing certificate is
												// passed to the engine as text.
												aRet = JNISDK.Understanding_BizCard_Batch   (mDBPath.getBytes(),
																							 aImageData, 
																							 isJpeg, 
																							 aInfo.mZoomSize, //zoom_size
																							 
																							 aResult[aIsFront ? 0 : 1],
																							 aCardAngle,
																							 (byte)aInfo.mRecogLang,
																							 (byte)aBatchModel.mTransLang,
																							 mSignature[0].toCharsString().getBytes());
												
												Log.d("ZenveTia", "Batch rtn_code = " + aRet);
												
												// For sources 1 and 2, a positive engine return is
												// passed to JpegFileRotation, which rewrites the
												// image file in place. A negative return from any
												// source marks the card as failed.
												if(aBatchModel.mImageSource == 1 || aBatchModel.mImageSource == 2) 
												{
													if(aRet > 0) 
													{
														Log.d("ZenveTia", "Batch JpegFileRotation start");
														JNISDK.JpegFileRotation(aImageFile.getBytes(), aRet, aImageFile.getBytes());
														Log.d("ZenveTia", "Batch JpegFileRotation end");
													}
												}
												if(aRet < 0)
												{
													isCallBizCardEngine = false;
												}
											}
											else 
											{
												isCallBizCardEngine = false;
											}
											
											// The bitmap file is removed after each side, so it
											// never carries over to the next side or card.
											FileUtil.deleteFile(aBitmapFile);
										}
										
										Log.d("ZenveTia", "Batch isSuccess = " + isCallBizCardEngine);
										
										// The same parameters serve both sides; mCardSide and
										// mRecogLang are set again before each parse.
										ParserUtil.PARSER_PARAM aParam = new ParserUtil.PARSER_PARAM();
										aParam.mUILanguage = VersionManager.getUILanguage(BatchRecognizeService.this);
										aParam.mCardType = 0;
										aParam.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(BatchRecognizeService.this);
										aParam.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(BatchRecognizeService.this);
										
										CardModel aCardModel = new CardModel();
										aCardModel.mID = aBatchModel.mCardID;
										// The created, modified and recognized times all share one
										// formatted timestamp string.
										aCardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
										aCardModel.mModifiedTime = aCardModel.mCreatedTime;
										aCardModel.mRecognizedTime = aCardModel.mCreatedTime;
										
										// Group 1 is stored as group 100, and any other batch
										// group is kept as is. Group 3 is always added as a second
										// group.
										if(aBatchModel.mGroupID == 1) 
										{
											GroupModel aGroup = new GroupModel();
											aGroup.mID = 100;
											aCardModel.mGroups.add(aGroup);
										} 
										else
										{
											GroupModel aGroup = new GroupModel();
											aGroup.mID = aBatchModel.mGroupID;
											aCardModel.mGroups.add(aGroup);
										}
										
										{
											GroupModel aGroup = new GroupModel();
											aGroup.mID = 3;
											aCardModel.mGroups.add(aGroup);
										}
												
										LogUtil.writeToLogFile(BatchRecognizeService.this, "insertCompletedCard CardID=" + aBatchModel.mCardID +"\n");
										// With two infos, slot 0 is parsed as the front and slot 1
										// as the rear, each with its side's language. With one
										// info, only its slot is parsed, as the front. Any other
										// count inserts no card, but the batch status is still
										// updated.
										if(aBatchModel.mInfos.size() == 2)
										{
											// aFrontPos is 1 only when info 0 is a rear side and
											// info 1 is a front side. Sides [1,0] give 1, so slot
											// 0 is parsed with info 1's language; [0,1] and [1,1]
											// give 0.
											int aFrontPos = (aBatchModel.mInfos.get(0).mCardSide != 0 && aBatchModel.mInfos.get(1).mCardSide == 0) ? 1 : 0;
											aCardModel.mFrontRecognizedLang = String.valueOf(aBatchModel.mInfos.get(aFrontPos).mRecogLang);
											aCardModel.mRearRecognizedLang = String.valueOf(aBatchModel.mInfos.get(1 - aFrontPos).mRecogLang);
												
											for(int i = 0; i < aBatchModel.mInfos.size(); i++)
											{
												if(i == 0)
												{
													aParam.mCardSide = 0;
												}
												else
												{
													aParam.mCardSide = 1;
												}
												aParam.mRecogLang = (byte)aBatchModel.mInfos.get(i == 0 ? aFrontPos : 1 - aFrontPos).mRecogLang;
												ParserUtil.parseKernelResult(BatchRecognizeService.this, aCardModel, aResult[i], aParam);
											}
												
											// Empty or duplicate fields are filtered only in the
											// two-sided path, before the card is stored.
											CardModelManager.filterEmptyOrDuplicateFields(aCardModel.mNormalizedFields);
											DBManager.mCard.insertCompletedCard(BatchRecognizeService.this, aCardModel, false, false, false);
											DBManager.mSync.insertSyncContact(aCardModel.mID);
										}
										else if(aBatchModel.mInfos.size() == 1)
										{
											aCardModel.mFrontRecognizedLang = String.valueOf(aBatchModel.mInfos.get(0).mRecogLang);
												
											aParam.mCardSide = 0;
											aParam.mRecogLang = (byte)aBatchModel.mInfos.get(0).mRecogLang;
											// With one info, a rear-only card has no front, so
											// slot 1 is parsed.
											ParserUtil.parseKernelResult(BatchRecognizeService.this, aCardModel, aResult[aIsGetFront ? 0 : 1], aParam);
											DBManager.mCard.insertCompletedCard(BatchRecognizeService.this, aCardModel, false, true, false);
											DBManager.mSync.insertSyncContact(aCardModel.mID);
										}

										LogUtil.writeToLogFile(BatchRecognizeService.this, "updateBatchCard CardID=" + aBatchModel.mCardID +"\n");
										// The card is stored either way; the status is 1 only if
										// no side failed, otherwise 2.
										if(isCallBizCardEngine == true) 
										{
											DBManager.mBatch.updateBatchCard(aBatchModel.mCardID, 1);
										}
										else 
										{
											DBManager.mBatch.updateBatchCard(aBatchModel.mCardID, 2);
										}
										
										// The temp image is removed after every card; when it was
										// renamed earlier, no file remains at this path.
										String aTmpFile = ImageManager.getTempLoadImagePath(aBatchModel.mCardID);
										FileUtil.deleteFile(aTmpFile);
									}
									// The flag is removed once the card is fully handled,
									// including cards that have no infos.
									BatchRecognizeService.this.deleteFlag();
								}
								else 
								{
									DBManager.mBatch.updateBatchCard(aBatchModel.mCardID, 2);
								}

								aRemaining--;
								Intent aIntent = null;
								Log.d("ZenveTia", "Batch sendBroadcast = " + aBatchModel.mCardID);
								if(!BatchRecognizeService.this.mIsDestroy) 
								{
									aIntent = new Intent();
									aIntent.setAction("com.zenvetia.update");
									aIntent.putExtra("card_number", aRemaining);
									Log.d("ZenveTia", "Batch [" + aBatchModel.mCardID 
																		  + "][" + aBatchModel.mGroupID
																		  + "][" + aBatchModel.mCardID
																		  + "]");
									
									// If the main screen's group is 1, 3 or this card's group, the
									// card ID is sent; otherwise only update_category is set.
									if(MainActivity.mGroupID == 1 
									   || MainActivity.mGroupID == 3 
									   || MainActivity.mGroupID == aBatchModel.mGroupID) 
									{
										aIntent.putExtra("card_id", aBatchModel.mCardID);
									}
									else 
									{
										aIntent.putExtra("update_category", true);
									}
									sendBroadcast(aIntent);
								}
								
								LogUtil.writeToLogFile(BatchRecognizeService.this, "BatchRecognize End CardID=" + aBatchModel.mCardID +"\n");
								Log.i("ZenveTia", "BatchRecognize End CardID=" + aBatchModel.mCardID);
							}
						}
						// Emptying the list makes the next pass query the queue again.
						aBatchList.clear();
					}
					else 
					{
						// Empty queue: a final broadcast is sent with an empty card_id and
						// card_number 0 if this task handled any cards, or -1 if it handled none.
						if(!mIsDestroy) 
						{
							Intent aIntent = new Intent();
							aIntent.setAction("com.zenvetia.update");
							aIntent.putExtra("card_id", "");
							if(aHasBatchAction) 
							{
								aIntent.putExtra("card_number", 0);
							}
							else 
							{
								aIntent.putExtra("card_number", -1);
							}
							sendBroadcast(aIntent);
						}
						break;
					}
				}
			}
			// This is cleared before onPostExecute runs. A startRecognize arriving now sets it
			// again, but its run() call is refused because mIsRecognizing is still true, so
			// onPostExecute starts the new task.
			mIsRunning = false;
			LogUtil.writeToLogFile(BatchRecognizeService.this, "RecognizerTask doInBackground End\n");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// This must be cleared before the restart check, or BatchRecognizeThread.run would
			// refuse the new task.
			mIsRecognizing = false;
			// A start request that arrived after the worker finished starts a new task.
			if(mIsRunning)
			{
				new BatchRecognizeThread().run();
			}
			
			// notifyAll must be called while holding the monitor of the object being notified.
			synchronized (MainActivity.mBatchSignal) 
			{
				Log.i("ZenveTia", "ServiceThread mSingal.notifyAll()");
				LogUtil.writeToLogFile(BatchRecognizeService.this, "mSingal.notifyAll()\n");
				MainActivity.mBatchSignal.notifyAll();
			}
		}
	}

	private IRecognize.Stub mBinder = new IRecognize.Stub()
	{
		// A single Runnable, created lazily and reused for every start.
		BatchRecognizeThread mThread = null;
		
		@Override
		public void startRecognize() throws RemoteException
		{
			Log.d("Batch", "IRecognize startRecognize mIsRunning=" + mIsRunning);
			if(mThread == null)
			{
				mThread = new BatchRecognizeThread();
			}

			// A new start turns progress broadcasts back on even if the previous stop asked for
			// silence.
			mIsDestroy = false;
			// Only starts work when nothing is running; the stop flag is reset so the new task
			// does not exit at once.
			if(mIsRunning == false) 
			{
				mIsStop = false;
				mIsRunning = true;
				mThread.run();
			}
		}
		
		@Override
		public void stopRecognize(boolean aIsDestory) throws RemoteException 
		{
			// Only sets flags: the worker finishes its current card and stops at the next check.
			// Clearing mIsRunning keeps onPostExecute from starting another task.
			mIsDestroy = aIsDestory;
			mIsStop = true;
			mIsRunning = false;
		}

		@Override
		public boolean isRecognize() throws RemoteException 
		{
			// This stays true after a stop until the running task reaches onPostExecute.
			return mIsRecognizing;
		}
	};
}
