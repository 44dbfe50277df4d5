/*
 * Schedules persisted JobScheduler jobs that all run through this one service, which on start
 * rebuilds the target job from the class name stored in the extras and its parameters from stored
 * JSON. MceJobRegistry keeps the current string id for each job class. onStartJob rejects ids that
 * the registry reports as duplicates or that are no longer current. The reportJobFinished
 * overloads either register a fresh UUID and schedule the next run under it, or clear the class's
 * entry. Android job ids are the hashCode of the string id, so the same string id replaces its
 * pending job.
 */
package co.ralbevio.mobile.push.sdk.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.location.LocationManager;
import co.ralbevio.mobile.push.sdk.location.LocationPreferences;
import co.ralbevio.mobile.push.sdk.notification.NotificationsUtility;
import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.util.property.PropertyContainerJsonTemplate;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic service to run scheduled jobs.
 */
public class MceJobService extends JobService implements SdkTags {
	private static final String TAG = "MceJobService";
	/**
	 * These keys name the extras written by createJobPersistableBundle; getJob and
	 * getJobParameters read them back with literal strings that must stay equal to these values.
	 */
	public static final String JOB_CLASS_EXTRA_KEY = "jobClass";
	public static final String JOB_PARAMETERS_EXTRA_KEY = "jobParameters";
	public static final String JOB_ID_EXTRA_KEY = "jobID";
	
	/**
	 * Builds a persisted periodic job that needs any network connection; because JobScheduler
	 * replaces a pending job with the same numeric id, rescheduling under the same jobId
	 * overwrites the earlier job.
	 */
	public static void schedule(Context context, Class service, Object parameters, long repeatingInterval, String jobId) {
		// The literal "jobscheduler" is the value of Context.JOB_SCHEDULER_SERVICE.
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
		JobInfo.Builder jobBuilder;
        
		PersistableBundle bundle = createJobPersistableBundle(service, parameters, jobId);

		jobBuilder = new JobInfo.Builder(jobId.hashCode(), new ComponentName(context, MceJobService.class))
						.setExtras(bundle)
						.setPersisted(true)
						.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
		
		Logger.d(TAG, "Scheduling job base " + service.getName() + ", " + jobId.hashCode() + ", " + bundle, "Task");
		
		// The flex window is fixed at 1000 ms by setPeriodicAndroidNplus.
		jobScheduler.schedule(setPeriodicAndroidNplus(jobBuilder, repeatingInterval).build());
	}

	/**
	 * If JSON conversion throws, the parameters extra is stored as null; getJobParameters then
	 * returns null and the job starts with null parameters.
	 */
	protected static PersistableBundle createJobPersistableBundle(Class service, Object parameters, String jobId) {
		PersistableBundle bundle = new PersistableBundle();
		bundle.putString(JOB_CLASS_EXTRA_KEY, service.getName());
		bundle.putString(JOB_ID_EXTRA_KEY, jobId);
		
		String jobParams = null;
		
		try {
			jobParams = new PropertyContainerJsonTemplate().toJSON(parameters).toString();
		} catch (JSONException e) {
			Logger.d(TAG, "Failed to create job properties for " + service + " with " + parameters, "Task");
		}
		
		bundle.putString(JOB_PARAMETERS_EXTRA_KEY, jobParams);
		return bundle;
	}

	
	/**
	 * Equal minimum latency and deadline of 1000 ms make the job run about one second after
	 * scheduling; unlike schedule, no network type is required.
	 */
	public static void scheduleForNow(Context context, Class service, Object parameters, String jobId) {
		Logger.d(TAG, "scheduleForNow: " + service.getName() + ", " + jobId, "Task");
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
		JobInfo.Builder jobBuilder;
		
		Logger.d(TAG, "Parameters detected for job " + parameters, "Task");
		PersistableBundle bundle = createJobPersistableBundle(service, parameters, jobId);
		Logger.d(TAG, "Parameters extras are " + bundle, "Task");

		jobBuilder = new JobInfo.Builder(jobId.hashCode(), new ComponentName(context, MceJobService.class))
						.setExtras(bundle)
						.setPersisted(true)
						// To schedule now, we use very small delay with very little override
						.setMinimumLatency(1000) 
						.setOverrideDeadline(1000);
		Logger.d(TAG, "Scheduling job " + service.getName() + ", " + jobId.hashCode() + ", " + bundle, "Task");
		
		jobScheduler.schedule(jobBuilder.build());
	}

	/**
	 * later is in milliseconds and is used as both latency and deadline, so the run is pinned to
	 * that delay; for example, a 5-minute backoff from the one-time report arrives here as 300000.
	 */
	public static void scheduleForLater(Context context, Class service, Object parameters, long later, String jobId) {
		JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
		JobInfo.Builder jobBuilder;
		
		Logger.d(TAG, "Parameters detected for job " + parameters, "Task");
		PersistableBundle bundle = createJobPersistableBundle(service, parameters, jobId);
		jobBuilder = new JobInfo.Builder(jobId.hashCode(), new ComponentName(context, MceJobService.class))
						.setExtras(bundle)
						.setPersisted(true)
						 .setMinimumLatency(later)
						 .setOverrideDeadline(later);
		Logger.d(TAG, "Scheduling job with delay " + later + ": " + service.getName() + ", " + jobId.hashCode() + ", " + bundle, "Task");
		
		jobScheduler.schedule(jobBuilder.build());
	}

	/**
	 * Reschedules only when jobId is still the registry's current id for this job's class, so a
	 * stale run cannot start a second chain. jobFinished is called only when isOnStopJob is true.
	 */
	public void reportJobFinished(JobParameters params, Object jobParameters,
			MceSdkRepeatingJob job, String jobId, long newInterval, boolean isOnStopJob) {
        if (jobId != null) {
            MceJobRegistry registry = MceJobRegistry.getInstance(getApplicationContext());
            if (registry != null) {
                String currentId = registry.getJobId(job.getClass().getName());

                Logger.d(TAG, "Report job finished: " + jobId + ", " + currentId + ", " + newInterval, "Task");

                if (jobId.equals(currentId)) {
                    // A non-positive interval falls back to the job's own interval, which is
                    // passed unchanged to scheduleForLater as milliseconds; if that is also
                    // non-positive, nothing is rescheduled and the registry keeps the old id.
                    if (newInterval <= 0) {
                        newInterval = job.getRepeatingInterval(getApplicationContext());
                    }

                    if (newInterval > 0) {
                        String newJobId = UUID.randomUUID().toString();
                        // The new id is registered before scheduling, so the next onStartJob
                        // accepts the new job and treats any run still carrying the old id as
                        // dangling.
                        registry.replaceId(getApplicationContext(), job.getClass().getName(), newJobId);
                        scheduleForLater(getApplicationContext(), job.getClass(), jobParameters, newInterval, newJobId);
                    }
                }
            }

    		if (isOnStopJob) {
    			if (params != null && params.getExtras() != null) {
    				// This compares the id the caller passed with the id stored in the job's
    				// extras, and logs a mismatch without changing the flow.
    				String jobIdFromExtra = params.getExtras().getString(JOB_ID_EXTRA_KEY);
    				if (!jobId.equals(jobIdFromExtra)) {
    					Logger.jobLog(jobId, params.getJobId(), "mismatch", jobIdFromExtra + " (" + job.getClass() + ")");
    				}				
    			}
    			
    	        Logger.jobLog(jobId, params != null ? params.getJobId() : -999, "finished", job.getClass());
    	        
                lookForJob("finished1", getApplicationContext(), jobId, params);
    	        // Passing false asks the system not to retry this run; the next run comes from the
    	        // new job scheduled above.
    	        jobFinished(params, false);
    	        Logger.d(TAG, "After finish " + jobId, "Task");
    	        lookForJob("finished2", getApplicationContext(), jobId, params);
    		}

            if (jobId != null) {
                // Marks the id as no longer running, the counterpart of registry.jobStarted in
                // onStartJob.
                MceJobRegistry.getInstance(getApplicationContext()).jobFinished(jobId);
            }
        }
	}

    /**
     * Used only for diagnostics: it scans the pending jobs for the numeric id in params and logs
     * whether it is present, so calls before and after jobFinished show whether the system dropped
     * the job.
     */
    private void lookForJob(String msg, Context context, String jobId, JobParameters params) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
        Logger.d(TAG, "Checking info for job " + jobId, "Task");
        boolean foundJob = false;

        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        Iterator<JobInfo> itr = jobs.iterator();
        while (itr.hasNext()) {
            if (itr.next().getId() == params.getJobId()) {
                foundJob = true;
            }
        }

        Logger.d(TAG, "[" + msg + "] Job " + jobId + " (" + params.getJobId() + ") is pending? " + foundJob, "Task");
    }

	/**
	 * On success the class's entry is cleared. On failure, repeatingTime (in minutes) chooses the
	 * retry: a negative value means backoff, zero or more is used directly, and if no positive
	 * backoff exists the entry is cleared. A mismatched id only logs.
	 */
	public void reportJobFinished(JobParameters params, Object jobParameters, 
			MceSdkOneTimeJob job, String jobId, boolean success, long repeatingTime,
			boolean isOnStopJob) {

		if (jobId != null) {
		    MceJobRegistry registry = MceJobRegistry.getInstance(getApplicationContext());
		    if (registry != null) {
		        String currentId = registry.getJobId(job.getClass().getName());

                Logger.d(TAG, "Job finished. Comparing ids: " + currentId + ", " + jobId+ " success is " + success, "Task");

                if (jobId.equals(currentId)) {

                    if (!success) {
                        if (repeatingTime < 0) {
                            // Example: if the backoff after increaseBackoff is 5, repeatingTime
                            // becomes 5 and the retry is scheduled 5 * 60 * 1000 = 300000 ms
                            // later.
                            registry.increaseBackoff(getApplicationContext(), job.getClass().getName());
                            long backoff = registry.getCurrentBackoff(job.getClass().getName());
                            if (backoff > 0) {
                                // Kept in minutes; converted to milliseconds when scheduling below
                                repeatingTime = backoff;
                            }
                        }

                        // A caller-supplied repeatingTime of 0 reschedules with zero delay. A
                        // negative value that survives the backoff step means the backoff was not
                        // positive.
                        if (repeatingTime >= 0) {
                            String newJobId = UUID.randomUUID().toString();
                            registry.replaceId(getApplicationContext(), job.getClass().getName(), newJobId);
                            scheduleForLater(getApplicationContext(), job.getClass(), jobParameters, repeatingTime * 60 * 1000, newJobId);
                        } else {
                            registry.clearEntry(getApplicationContext(), job.getClass().getName());
                        }
                    } else {
                        registry.clearEntry(getApplicationContext(), job.getClass().getName());
                    }
                } else {
                    Logger.d(TAG, "Job id mismatch detected. Ignoring finish report", "Task");
                }
            }

    		if (isOnStopJob) {
    			// Unlike the repeating overload, jobFinished is called here only when params and
    			// its extras exist; otherwise only a "noparams" entry is logged.
    			if (params != null && params.getExtras() != null) {
    				String jobIdFromExtra = params.getExtras().getString(JOB_ID_EXTRA_KEY);
    				if (!jobId.equals(jobIdFromExtra)) {
    					Logger.jobLog(jobId, params.getJobId(), "mismatch", jobIdFromExtra + " (" + job.getClass() + ")");
    				}
    				
    				jobFinished(params, false);

    				Logger.jobLog(jobId, params.getJobId(), "finished", job.getClass());
    			} else {
    				Logger.jobLog(jobId, -999, "noparams", job.getClass());
    			}				
    		}

    		if (jobId != null) {
    			MceJobRegistry.getInstance(getApplicationContext()).jobFinished(jobId);
    		}
		}
	}

	/**
	 * setPeriodic takes the interval in milliseconds with a 1000 ms flex; on Android N and later
	 * the platform raises too-small periods and flex windows to its minimums.
	 */
	private static JobInfo.Builder setPeriodicAndroidNplus(JobInfo.Builder jobBuilder, long repeatingInterval) {		
			return jobBuilder.setPeriodic(repeatingInterval, 1000L);
	}

	/**
	 * Returning false tells the system the work is already done; returning true keeps the job
	 * alive until jobFinished is called for these params.
	 */
	@Override
	public boolean onStartJob(final JobParameters params) {
		try {
			final Context context = getApplicationContext();
			NotificationsUtility.checkOsNotificationsStatus(context);
			
			MceJobRegistry registry = MceJobRegistry.getInstance(context);

			final MceSdkJob job = getJob(params);
			if (job != null) {
				final String jobId = params.getExtras().getString(JOB_ID_EXTRA_KEY);
				Logger.d(TAG, "onStartJob: " + jobId + " " + job.getClass(), "Task");
				
				if (jobId != null) {
				    // The duplicate check runs before the current-id check, and jobStarted records
				    // the id only after both pass; jobs with no id skip all three steps.
				    if (registry.isDuplicate(context, jobId)) {
				        Logger.d(TAG, "Duplicated job detected. Aborting...", "Task");
				        Logger.jobLog(jobId, params.getJobId(), "onStartJob-duplicated", false);
				        return false;
				    }

				    String currentId = registry.getJobId(job.getClass().getName());
				    if (!jobId.equals(currentId)) {
			            Logger.d(TAG, "Dangling job detected. Aborting... " + jobId + ". Current job is " + currentId, "Task");
			            Logger.jobLog(jobId, params.getJobId(), "onStartJob-dangling", false);
			            return false;
			        }

                    registry.jobStarted(jobId);
				}

				final Object jobParameters = getJobParameters(params);
				if (!job.isThreaded()) {
					// Location tasks are checked with true only when locations are enabled, while
					// the threaded path always calls verifyLocationTasks with false.
					if (LocationPreferences.isEnableLocations(context)) {
						LocationManager.verifyLocationTasks(context, true);
					}

                    Logger.d(TAG, "Launching job " + job + " (" + jobId + ")", "Task");

                    // Stores now plus 2 * 60 * 1000 = 120000 ms for this job class, and only on
                    // the non-threaded path.
                    MceJobRegistry.getInstance(context).setScheduledTime(
                            context,
                            job.getClass().getName(),
                            System.currentTimeMillis() + 2 * 60 * 1000);
					
					// The job's own return value becomes onStartJob's result, so a job that
					// returns true must later lead to jobFinished.
					boolean result = job.startJob(context, this, jobParameters, params, jobId);
					Logger.jobLog(jobId, params.getJobId(), "onStartJob (" + job.getClass() + ")", result);

					return result;
				} else {
					Logger.d(TAG, "Launching threaded job " + job + " (" + jobId + ")", "Task");

					// The thread starts after onStartJob has already returned true; exceptions
					// inside it are only logged, so the system learns of completion only if the
					// job itself finishes.
					new Thread() {
						@Override
						public void run() {
							try {
								LocationManager.verifyLocationTasks(context, false);
								job.startJob(context, MceJobService.this, jobParameters, params, jobId);
							} catch (Throwable e) {
								Logger.e(TAG, "Failed to start job: " + jobParameters + " " + "(" + jobId + ")", e, "Task");
							}
						}
					}.start();
					
					Logger.jobLog(jobId, params.getJobId(), "onStartJob-threaded (" + job.getClass() + ")", true);

					return true;
				}
			} else {
				Logger.jobLog("NULL", params != null ? params.getJobId() : -999, "onStartJob", false);
			}
		} catch (Throwable e) {
			Logger.e(TAG, "Failed start job", e, "Task");
		}

		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		try {			
			MceSdkJob job = getJob(params);
			if (job != null) {
				String jobId = params.getExtras().getString(JOB_ID_EXTRA_KEY);
				if (jobId != null) {
				   MceJobRegistry.getInstance(getApplicationContext()).jobFinished(jobId);
				}

				Object jobParameters = getJobParameters(params);

				Logger.jobLog(jobId, params.getJobId(), "onStopJob", jobParameters);
		
                lookForJob("onStop1", getApplicationContext(), jobId, params);
				job.endJob(this, jobParameters);
                lookForJob("onStop2", getApplicationContext(), jobId, params);
			}
		} catch (Throwable e) {
			Logger.e(TAG, "Failed stop job", e, "Task");
		}
		
		return false;
	}

	/**
	 * Reflection needs a no-argument constructor; a missing class, an inaccessible constructor or
	 * a class that is not an MceSdkJob are all caught and yield null.
	 */
	private MceSdkJob getJob(JobParameters params) {
		// Parameters or their extras may be missing; avoid crashing in this case.
		if (params == null || params.getExtras() == null) {
			return null;
		}
		
		String className = null;
		try {			
			className = params.getExtras().getString("jobClass");
			if (className != null) {
				return (MceSdkJob) Class.forName(className).newInstance();
			} 
		} catch (Throwable e) {
			Logger.e(TAG, "Failed to initiate job " + className, e, "Task");
			return null;
		}
		
		return null;
	}

	private Object getJobParameters(JobParameters params) {
		// Assumes the extras are present; both callers reach this only after getJob has checked
		// them. Malformed JSON is logged and yields null.
		String jobProperties = params.getExtras().getString("jobParameters");

		if (jobProperties != null) {
			try {
				return new PropertyContainerJsonTemplate().fromJSON(new JSONObject(jobProperties));
			} catch (Exception e) {
				Logger.d(TAG, "Failed to initiate job parameters from " + jobProperties, e, "Task");
			}
		}

		return null;
	}

	/**
	 * Cancels every pending job this app has in JobScheduler, not just those scheduled here, and
	 * leaves the registry entries unchanged.
	 */
	public static void clearAllJobs(Context context) {
		((JobScheduler)context.getSystemService("jobscheduler")).cancelAll();
	}
}
