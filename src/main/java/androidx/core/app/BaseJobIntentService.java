package androidx.core.app;

/**
 * JobIntentService that survives a failing work queue: when taking the next work item throws
 * (the job was already finished or its parameters went stale), the service stops taking work
 * instead of crashing. It sits in this package to reach dequeueWork().
 */
public abstract class BaseJobIntentService extends JobIntentService
{
    @Override
    GenericWorkItem dequeueWork()
    {
        try
        {
            return super.dequeueWork();
        }
        catch (SecurityException | IllegalArgumentException | IllegalStateException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
