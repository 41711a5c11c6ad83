/*
 * Walks the user through a chain of dialogs and checks, then hands an export request to a service,
 * and follows that export while it runs in the foreground. start() enters askSaveOption. Each
 * later step either calls the next one, skipping a dialog when a stored setting or the project
 * allows it, or ends the chain through the ExportListener. The order is save, existing-task check,
 * 4K2K confirmation (foreground mode only), quality, free space, music legal notice, file name,
 * then startExportService. The quality and name choices are kept in fields and read when the
 * request bundle is built. In foreground mode, a registered Messenger delivers progress,
 * completion and errors, and leaveForegroundExportRoutine undoes that registration, the progress
 * dialog and the keep-screen-on flag.
 */
package com.htc.videohighlights.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcelable;
import android.util.Log;
import android.view.WindowManager;

import com.htc.lib.wrapper.settings.SettingsWrapper;
import com.htc.videohighlights.GPpicker.ZoeLibraryMusicPicker;
import com.htc.videohighlights.fragment.ui.dialog.CancelExportDialog;
import com.htc.videohighlights.fragment.ui.dialog.ExportConfirm4K2KVideoDialog;
import com.htc.videohighlights.fragment.ui.dialog.ExportNameDialog;
import com.htc.videohighlights.fragment.ui.dialog.ExportProgressDialog;
import com.htc.videohighlights.fragment.ui.dialog.ExportQualityDialog;
import com.htc.videohighlights.fragment.ui.dialog.LegalDialog;
import com.htc.videohighlights.fragment.ui.dialog.MainLoading;
import com.htc.videohighlights.fragment.ui.dialog.SaveChangeDialog;
import com.htc.zeroediting.export.Constants;
import com.htc.zeroediting.export.ErrorCode;
import com.htc.zeroediting.export.ExportService;
import com.htc.zeroediting.export.ExportServiceGateway;
import com.htc.zeroediting.export.ExportUtils;
import com.htc.zeroediting.framework.VideoEngine;
import com.htc.zeroediting.task.VideoEditorProject;
import com.htc.zeroediting.task.ZeroEngineCallback;
import com.htc.zeroediting.task.ZeroEngineGateway;
import com.htc.zeroediting.task.ZeroEngineResult;
import com.htc.zeroediting.util.FileUtils;
import com.htc.zeroediting.util.MediaItemUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

class Exporter
{
	final static String TAG = Exporter.class.getSimpleName();
	Activity mActivity;
	public interface ExportListener extends ExportCallback{}
	ExportListener mExportListener;
	VideoEngine mVideoEngine;
	VideoEditorProject mVideoProject;
	/**
	 * Built once per Exporter so that the same Messenger instance is registered in
	 * startExportService and unregistered in leaveForegroundExportRoutine.
	 */
	final Messenger mTaskStateListener = new Messenger(new TaskStateCallback(this));
	private boolean mIsZeroEvent;
	/**
	 * Set only when the service accepts a foreground task, and cleared only by cancel(). It tells
	 * cancel() whether the service must be told to stop.
	 */
	boolean isForegroundExporting;
	/**
	 * Either 0 or 1, set by askQuality. It picks the free-space threshold in checkDiskSize and is
	 * sent to the service as KEY_EXPORT_QUALITY.
	 */
	int mExportQuality = 0;
	String mExportFileName;
	/**
	 * Last progress reported by the service, so a progress dialog reopened after the user declines
	 * cancelling starts at the current value.
	 */
	private int mProgress = 0;
	
	public Exporter(Activity activity, ExportListener exportListener, VideoEditorProject project, VideoEngine engine, boolean isZeroEvent)
	{
		mActivity = activity;
		mExportListener = exportListener;
		mVideoProject = project;
		mVideoEngine = engine;
		mIsZeroEvent = isZeroEvent;
	}

	public void start()
	{
		askSaveOption();
	}

	/**
	 * Stops whatever stage is active and dismisses every dialog the chain can show. Unlike the
	 * dialog cancel paths, it does not call onUserCancel on the listener.
	 */
	public void cancel()
	{
		Log.d(TAG, "cancel()");
		if(isForegroundExporting)
		{
			isForegroundExporting = false;
			ExportServiceGateway.cancelExport(mActivity, null);
			leaveForegroundExportRoutine();
		}

		SaveChangeDialog.dismiss();
		ExportConfirm4K2KVideoDialog.dismiss();
		ExportQualityDialog.dismiss();
		ExportNameDialog.dismiss();
		LegalDialog.dismiss();

		ExportProgressDialog.dismiss();
		MainLoading.dismiss();
	}

	private void askSaveOption()
	{
		// Only zero events ask to save first. Other projects go straight to the export checks.
		if(mIsZeroEvent)
		{
			SaveChangeDialog.show(mActivity, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, final int which)
				{
					Log.d(TAG, "askSaveOption - which: " + which);
					switch(which)
					{
						// Buttons 0 and 1 both save the project, but only 1 goes on to
						// checkExportExist after the save callback. Button 0 ends the chain once
						// the listener is told of the save.
						case 0:
						case 1:
							MainLoading.show(mActivity);
							// A draft id is assigned before saving so onUserSaveChange always
							// receives a real id, not the placeholder of a new project.
							if(mVideoProject.getProjectId() == null || mVideoProject.getProjectId().startsWith("random&no save: "))
							{
								mVideoProject.setProjectId(com.htc.zeroediting.util.CommonUtils.generateDraftId());
							}
							// ORs in bit 1 so any flags already in the draft type are kept.
							mVideoProject.setDraftType(mVideoProject.getDraftType() | 1);
							// which == 1 means export after the project has been saved
							ZeroEngineGateway.getInstance(mActivity).saveProject(mVideoProject, mVideoEngine, new ZeroEngineCallback()
							{
								public void onCallback(ZeroEngineResult result)
								{
									MainLoading.dismiss();
									mExportListener.onUserSaveChange(mVideoProject.getProjectId(), which == 1);
									switch(which)
									{
									   case 1:
										   checkExportExist();
										   break;
									}
								}
							});
							break;
						// Any other button index is reported as INVALID_PARAM, and nothing is
						// saved.
						default:
							mExportListener.onError(ErrorCode.INVALID_PARAM);
							break;
					}
				}
			}, new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					mExportListener.onUserCancel();
				}
			});
		}
		else
		{
			checkExportExist();
		}
	}

	final void checkExportExist()
	{
		Log.d(TAG, "checkExportExist");
		// Rejects early when the service already holds a task. The service can still answer
		// TASK_EXIST later, which startExportService maps to the same listener call.
		if(ExportService.exportTaskExist())
		{
			mExportListener.onAnotherExportInProgress();
		}
		else if(Constants.IS_BACKGROUND_EXPORT)
		{
			askQuality();
		}
		else
		{
			confirm4k2kVideo();
		}
	}

	private void confirm4k2kVideo()
	{
		Log.d(TAG, "confirm4k2kVideo");
		// A persisted setting. Once the dialog checkbox has been ticked, this confirmation is
		// never shown again on the device.
		boolean skip4k2kConfirm = SettingsWrapper.getBoolean(mActivity.getContentResolver(), "com.htc.zeroediting.SKIP_4K2K_CONFIRM", false);
		Log.d(TAG, "skip4k2kConfirm: " + skip4k2kConfirm);
		if(skip4k2kConfirm)
		{
			askQuality();
		}
		else
		{
			// The dialog is needed only when at least one media item is 4K2K video; otherwise the
			// chain goes straight to the quality dialog.
			boolean has4k2kVideo = MediaItemUtils.has4k2kVideo(mVideoEngine.getAllMediaItems());
			Log.d(TAG, "has4k2kVideo: " + has4k2kVideo);
			if(!has4k2kVideo)
			{
				askQuality();
			}
			else
			{
				ExportConfirm4K2KVideoDialog.show(mActivity, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if(ExportConfirm4K2KVideoDialog.getCheckbox())
						{
							SettingsWrapper.putBoolean(mActivity.getContentResolver(), "com.htc.zeroediting.SKIP_4K2K_CONFIRM", true);
						}
						askQuality();
					}
				}, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						mExportListener.onUserCancel();
					}
				});
			}
		}
	}

	final void askQuality()
	{
		Log.d(TAG, "askQuality");
		ExportQualityDialog.show(mActivity, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Button 1 selects quality 1; every other index, including 0, falls back to
				// quality 0.
				switch(which)
				{
					case 1:
						mExportQuality = 1;
						break;
					default:
						mExportQuality = 0;
						break;
				}
				Log.d(TAG, "askQuality - mExportQuality: " + mExportQuality);
				checkDiskSize();
			}
		}, new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				mExportListener.onUserCancel();
			}
		});
	}

	final void checkDiskSize()
	{
		Log.d(TAG, "checkDiskSize");
		// For example, quality 1 needs 524288000 bytes (500 MB) free and quality 0 needs 314572800
		// bytes (300 MB). With 400 MB free, quality 0 continues and quality 1 reports
		// onDiskSizeNotEnough.
		long sizeLimit = mExportQuality == 1 ? 524288000L : 314572800L;
		long freeSpace = FileUtils.getAvailableSpaceInBytes();
		Log.d(TAG, "checkDiskSize - sizeLimit: " + sizeLimit / (1024 * 1024) + "MB  freeSpace: " + freeSpace / (1024 * 1024) + " MB");
		if(freeSpace < sizeLimit)
		{
			mExportListener.onDiskSizeNotEnough();
		}
		else
		{
			checkMusicLegal();
		}
	}

	private void checkMusicLegal()
	{
		Log.d(TAG, "checkMusicLegal");
		boolean dontShowLegal = SettingsWrapper.getBoolean(mActivity.getContentResolver(), "com.htc.zeroediting.LEGAL_INFORMATION", false);
		Log.d(TAG, "dontShowLegal: " + dontShowLegal);
		if(dontShowLegal)
		{
			askExportName();
		}
		else
		{
			String userSelectMusic = mVideoProject.getUserSelectedMusic();
			// A project with no user-selected music is treated like library music, so no legal
			// notice is shown.
			boolean isZoeMusic = true;
			if(userSelectMusic != null)
			{
				isZoeMusic = ZoeLibraryMusicPicker.isZoeMusic(userSelectMusic);
			}
			
			Log.d(TAG, "userSelectMusic: " + userSelectMusic + "  isZoeMusic: " + isZoeMusic);
			if(isZoeMusic)
			{
				askExportName();
			}
			else
			{
				LegalDialog.show(mActivity, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if(LegalDialog.getCheckbox())
						{
							// Stored only when the checkbox is ticked, which makes checkMusicLegal
							// skip the notice on every later export.
							SettingsWrapper.putBoolean(mActivity.getContentResolver(), "com.htc.zeroediting.LEGAL_INFORMATION", true);
						}
						askExportName();
					}
				}, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						mExportListener.onUserCancel();
					}
				});
			}
		}
	}
	
	final void askExportName()
	{
		Log.d(TAG, "askExportName");
		// Prefills the dialog with a name derived from the project title. The text the user
		// confirms replaces it.
		String autoGenName = ExportUtils.generateExportName(mVideoProject.getTitle());
		Log.d(TAG, "askExportName - autoGenName: " + autoGenName);
		ExportNameDialog.show(mActivity, autoGenName,
			new ExportNameDialog.ExportNameListener()
			{
				public void onExportName(String text)
				{
					Log.d(TAG, "askExportName - fileName: " + text);
					// Must be stored before startExportService runs, because the request bundle
					// reads this field.
					mExportFileName = text;
					startExportService();
				}
			},
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					Log.d(TAG, "askExportName cancel by onClick");
					mExportListener.onUserCancel();
				}
			}, 
			new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					Log.d(TAG, "askExportName cancel by onCancel");
					mExportListener.onUserCancel();
				}
			});
	}

	final void startExportService()
	{
		Log.d(TAG, "startExportService");
		final Bundle bundle = new Bundle();
		bundle.putString("KEY_PROJECT_ID", mVideoProject.getProjectId());
		bundle.putInt("KEY_EXPORT_QUALITY", mExportQuality);
		bundle.putString("KEY_EXPORT_FILE_NAME", mExportFileName);
		// Copies the engine's media items into an ArrayList, because putParcelableArrayList needs
		// that type.
		bundle.putParcelableArrayList("KEY_MEDIA_ITEM_LIST", new ArrayList<Parcelable>(mVideoEngine.getAllMediaItems()));
		bundle.putParcelable("KEY_AUDIO_TRACK", mVideoEngine.getAudioTrack());
		bundle.putString("KEY_ENGINE_SCRIPT", mVideoEngine.getScriptText());

		// Receives the service's reply to the add request. A null bundle becomes UNKNOWN_ERROR,
		// and TASK_EXIST is reported as another export in progress rather than as an error.
		Messenger receiver = new Messenger(new ExportService.TaskCallback()
		{
			protected void onAddTaskCompleted(Bundle resultDatas)
			{
				if(resultDatas == null)
				{
					Log.w(TAG, "null bundle");
					mExportListener.onError(ErrorCode.UNKNOWN_ERROR);
				}
				else
				{
					ErrorCode errorCode = (ErrorCode)resultDatas.getSerializable("KEY_ERROR_CODE");
					if(errorCode != null)
					{
						Log.d(TAG, "errorCode: " + errorCode);
						if(errorCode == ErrorCode.TASK_EXIST)
						{
							mExportListener.onAnotherExportInProgress();
						}
						else
						{
							mExportListener.onError(errorCode);
						}
					}
					else
					{
						if(Constants.IS_BACKGROUND_EXPORT)
						{
							mExportListener.onBackgroundExportStart();
						}
						else
						{
							// Each of these four steps has a counterpart in
							// leaveForegroundExportRoutine, apart from the flag, which only
							// cancel() clears.
							isForegroundExporting = true;
							ExportServiceGateway.registerListener(mActivity, mTaskStateListener);
							showExportProgressDialog();
							mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					}
				}
			}
		});
		ExportServiceGateway.addExport(mActivity, receiver, bundle);
	}

	final void showExportProgressDialog()
	{
		ExportProgressDialog.show(mActivity, mProgress, mExportProgressOnClickListener);
	}

	/**
	 * Static, and holds the Exporter through a SoftReference, so the Messenger's handler does not
	 * keep the Exporter strongly reachable. Callbacks that arrive after it is collected do
	 * nothing.
	 */
	private static class TaskStateCallback extends ExportService.TaskStateCallback
	{
		private SoftReference<Exporter> mRef;

		public TaskStateCallback(Exporter host)
		{
			mRef = new SoftReference<Exporter>(host);
		}
		
		protected void onProgress(Bundle resultDatas)
		{
			Log.d(TAG, "onProgress");
			Exporter host = mRef.get();
			if(host != null)
			{
				// Saved on the host so that showExportProgressDialog can restore the value when
				// the dialog is reopened.
				host.mProgress = resultDatas.getInt("KEY_TASK_PROGRESS");
				ExportProgressDialog.setProgress(host.mProgress);
			}
		}
		
		protected void onComplete(Bundle resultDatas)
		{
			Log.d(TAG, "onComplete");
			Exporter host = mRef.get();
			if(host != null)
			{
				final Uri outputUri = (Uri)resultDatas.getParcelable("KEY_OUTPUT_URI");
				// Tears down the foreground UI and listener before the listener receives the
				// output URI.
				host.leaveForegroundExportRoutine();
				host.mExportListener.onForegroundExportComplete(outputUri);
			}
		}
		protected void onError(Bundle resultDatas)
		{
			ErrorCode errorCode = (ErrorCode)resultDatas.getSerializable("KEY_ERROR_CODE");
			String errorMsg = (String)(Object)resultDatas.getParcelable("KEY_ERROR_MSG");
			Log.d(TAG, "onError - errorCode: " + errorCode + "  errorMsg: " + errorMsg);
			
			final Exporter host = mRef.get();
			if(host != null)
			{
				// The error code goes to the listener only after teardown. The message is used
				// only in the log.
				host.leaveForegroundExportRoutine();
				host.mExportListener.onError(errorCode);
			}
		}
		
		/**
		 * Only logged. Teardown for a cancel is done by whoever called cancelExport.
		 */
		protected void onCancel(Bundle resultDatas)
		{
			Log.d(TAG, "onCancel");
		}
	}
	
	/**
	 * The progress dialog's button opens a confirmation. Confirming cancels the service task,
	 * tears down the foreground state and reports onUserCancel. Declining or backing out reopens
	 * the progress dialog.
	 */
	private final DialogInterface.OnClickListener mExportProgressOnClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			CancelExportDialog.show(mActivity, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					ExportServiceGateway.cancelExport(mActivity, null);
					leaveForegroundExportRoutine();
					mExportListener.onUserCancel();
				}
			}, mCancelExportNegativeClickListener, new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					mCancelExportNegativeClickListener.onClick(dialog, 0);
				}
			});
		}
	};

	/**
	 * Dismisses the progress dialog, unregisters the task listener and clears keep-screen-on. It
	 * does not reset isForegroundExporting or mProgress.
	 */
	final void leaveForegroundExportRoutine()
	{
		ExportProgressDialog.dismiss();
		ExportServiceGateway.unregisterListener(mActivity, mTaskStateListener);
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Shared by the decline button and the back-out path of the cancel dialog. Both reopen the
	 * progress dialog at the last stored progress.
	 */
	final DialogInterface.OnClickListener mCancelExportNegativeClickListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			showExportProgressDialog();
		}
	};
	
}
