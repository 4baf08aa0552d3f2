/*
 * Runs the device-risk checks under Robolectric and pins their contracts. Four concrete
 * SecurityCheck classes are built over one shared CheckResult, and a CheckRegistry is fed a
 * RootDetector whose answers are fixed in an anonymous class. EnvRiskReportProvider collects
 * signals at two stability levels. The Fingerprinter delivers its result through a callback, which
 * the fingerprint helper turns into a blocking call with a latch. The stability test changes the
 * process-wide default Locale and restores it in a finally block, so later tests in the same JVM
 * see the original locale.
 */
package com.lanrato.riversdk.envrisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrato.peninksdk.Fingerprinter;
import com.lanrato.peninksdk.FingerprinterFactory;
import com.lanrato.peninksdk.signal_providers.StabilityLevel;
import com.lanrato.riversdk.AndroidEnvDetector;
import com.lanrato.riversdk.BuildInfoProvider;
import com.lanrato.riversdk.BuildTagsCheck;
import com.lanrato.riversdk.CheckRegistry;
import com.lanrato.riversdk.CheckResult;
import com.lanrato.riversdk.CommandRunner;
import com.lanrato.riversdk.KernelCheck;
import com.lanrato.riversdk.KernelQemuCheck;
import com.lanrato.riversdk.PrivateFilePathCheck;
import com.lanrato.riversdk.RootDetector;
import com.lanrato.riversdk.SecurityCheck;
import com.lanrato.riversdk.fingerprinting.FingerprintSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules the device checks rest on: every check answers through each of the four member
 * sets, the registry gives a check only for the versions its key covers, the STABLE level keeps
 * only the weightier checks and a fingerprint free of the changing signals, the origin package
 * flag, and the binary lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class EnvRiskRulesTest {

    @Test
    public void eachMemberSetGivesTheCheckItsNameKeyAndResult() {
        // One CheckResult instance is shared by all four checks, so assertSame can prove that each
        // value accessor returns the very object passed to the constructor.
        CheckResult result = new CheckResult("found", "1");
        List<SecurityCheck<?>> checks = Arrays.asList(
                new BuildTagsCheck(result), new KernelCheck(result), new KernelQemuCheck(result), new PrivateFilePathCheck(result));
        // Names line up with the checks by index. KernelCheck reports itself as checkRootMgmApps,
        // so an expected name cannot be read off the class name.
        List<String> names = Arrays.asList("checkBuildTags", "checkRootMgmApps", "checkKernelQemu", "checkPrivateFilePath");
        for (int i = 0; i < checks.size(); i++) {
            SecurityCheck<?> check = checks.get(i);
            assertEquals(names.get(i), check.getName());
            assertEquals(names.get(i), check.name());
            assertEquals(names.get(i), check.checkName());
            // assertSame, not assertEquals: the three key accessors must hand back one instance,
            // not merely equal ones.
            assertSame(check.key(), check.getKey());
            assertSame(check.key(), check.defaultKey());
            assertSame(result, check.value());
            assertSame(result, check.result());
            assertEquals(check.priority(), check.getPriority());
        }
    }

    @Test
    public void registryGivesTheRootChecksOnlyForTheVersionsTheirKeysCover() {
        // Every detector method answers "clean" with flag "0" except su(), which answers flag "1".
        // The one flagged entry in the registry's output therefore shows which check carries
        // su()'s result.
        CheckRegistry registry = new CheckRegistry(new RootDetector() {
            private CheckResult clean() { return new CheckResult("clean", "0"); }
            @Override public CheckResult probe() { return clean(); }
            @Override public CheckResult su() { return new CheckResult("which su:/system/xbin/su", "1"); }
            @Override public CheckResult potDangerousApps() { return clean(); }
            @Override public CheckResult kernel() { return clean(); }
            @Override public CheckResult sysPathPermissions() { return clean(); }
            @Override public CheckResult buildTags() { return clean(); }
            @Override public CheckResult dangerousProps() { return clean(); }
            @Override public CheckResult busyBox() { return clean(); }
        });
        // The same registry gives an empty list for V_100 and eight checks for V_101, so the
        // version argument alone decides what is returned.
        assertTrue(registry.getChecks(Fingerprinter.Version.V_100).isEmpty());

        List<String> names = new ArrayList<>();
        List<String> flags = new ArrayList<>();
        for (SecurityCheck<CheckResult> check : registry.getChecks(Fingerprinter.Version.V_101)) {
            names.add(check.getName());
            flags.add(check.value().getFlag());
        }
        // The list is compared in order, so the registry's output order is part of what is
        // checked, not just the set of names.
        assertEquals(Arrays.asList("checkRootMgmApps", "checkPotDangerousApps", "checkBuildTags", "checkDangerousProps",
                "checkBusyBoxBinary", "checkSuBinary", "checkSuExists", "checkSysPathPermissions"), names);
        // Index 6 is checkSuExists, so checkSuExists is the check built on su()'s "1" result.
        assertEquals("1", flags.get(6));
    }

    @Test
    public void stableLevelKeepsTheWeightierChecksAndAStableFingerprint() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EnvRiskReportProvider report = new EnvRiskReportProvider(app, BuildInfoProvider.System.INSTANCE);
        List<String> stable = new ArrayList<>();
        // Both collections use V_101 and differ only in level, so any difference between the lists
        // comes from the level filter.
        for (FingerprintSignal<String> s : report.collect(Fingerprinter.Version.V_101, StabilityLevel.STABLE)) stable.add(s.name());
        List<String> all = new ArrayList<>();
        for (FingerprintSignal<String> s : report.collect(Fingerprinter.Version.V_101, StabilityLevel.UNIQUE)) all.add(s.name());
        assertTrue(stable.contains("checkBuildTags"));
        assertTrue(stable.contains("checkSuExists"));
        assertFalse(stable.contains("checkRootMgmApps"));
        // STABLE must be a subset of UNIQUE, with checkRootMgmApps present only in UNIQUE and 18
        // signals in UNIQUE overall.
        assertTrue(all.containsAll(stable));
        assertTrue(all.contains("checkRootMgmApps"));
        assertEquals(18, all.size());

        // The fingerprinter comes from the factory on the Robolectric application, so its signal
        // providers read this simulated device.
        Fingerprinter fingerprinter = FingerprinterFactory.INSTANCE.create(app);
        String stableBefore = fingerprint(fingerprinter, StabilityLevel.STABLE);
        String uniqueBefore = fingerprint(fingerprinter, StabilityLevel.UNIQUE);
        // The default locale is saved so the finally block can restore it even when an assertion
        // fails.
        Locale before = Locale.getDefault();
        // After the switch to Locale.JAPAN, the STABLE fingerprint must stay the same and the
        // UNIQUE one must change, showing that a locale-dependent signal feeds only the UNIQUE
        // level.
        Locale.setDefault(Locale.JAPAN);
        try {
            assertEquals(stableBefore, fingerprint(fingerprinter, StabilityLevel.STABLE));
            assertNotEquals(uniqueBefore, fingerprint(fingerprinter, StabilityLevel.UNIQUE));
        } finally {
            Locale.setDefault(before);
        }
        // Only the value taken before the locale change is length-checked, at 64 characters.
        assertEquals(64, stableBefore.length());
    }

    @Test
    public void originPackageIsNotFlaggedForANormalInstall() {
        // A plain Robolectric application counts as a normal install, so the origin package flag
        // must be "0".
        assertEquals("0", new AndroidEnvDetector(RuntimeEnvironment.getApplication()).originPackageResult().getFlag());
    }

    @Test
    public void binaryLookupFindsTheBinaryInTheListedFolders() {
        // locate checks the folders in list order. "/nonexistent/" misses and "/bin/" holds sh on
        // the host running the tests, so the pair's second element is "1"; with only the missing
        // folder it is "0".
        assertEquals("1", CommandRunner.INSTANCE.locate("sh", new ArrayList<>(Arrays.asList("/nonexistent/", "/bin/"))).getSecond());
        assertEquals("0", CommandRunner.INSTANCE.locate("sh", new ArrayList<>(Arrays.asList("/nonexistent/"))).getSecond());
    }

    /**
     * fetchFingerprint answers through a callback. The latch blocks until it fires, and the
     * one-element array carries the value out, because the lambda may only capture effectively
     * final locals.
     */
    private static String fingerprint(Fingerprinter fingerprinter, StabilityLevel level) throws InterruptedException {
        final String[] value = {null};
        final CountDownLatch done = new CountDownLatch(1);
        fingerprinter.fetchFingerprint(Fingerprinter.Version.V_101, level, fp -> {
            value[0] = fp;
            done.countDown();
            // The callback is a Kotlin function type, so the Java lambda must return kotlin.Unit.
            return kotlin.Unit.INSTANCE;
        });
        // await returns false after 30 seconds with no answer, which fails the test instead of
        // leaving it hanging.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return value[0];
    }
}
