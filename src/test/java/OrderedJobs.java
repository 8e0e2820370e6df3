import java.util.HashSet;
import java.util.Set;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;

/** The job test classes: each job starts where the one before left the client, so after a failure the rest are skipped. */
public abstract class OrderedJobs {

    /**
     * Static because JUnit makes an instance per test method; keyed by class, so a failure skips
     * only that class's later jobs.
     */
    private static final Set<Class<?>> failed = new HashSet<Class<?>>();

    @Rule
    public final TestWatcher watcher = new TestWatcher() {
        @Override
        protected void failed(Throwable e, Description description) {
            failed.add(OrderedJobs.this.getClass());
        }
    };

    @Before
    public void earlierJobsWorked() {
        Assume.assumeFalse("an earlier job failed", failed.contains(getClass()));
    }
}
