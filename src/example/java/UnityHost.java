// The start example: plays Unity's part (and the system's) for the Java classes, under Robolectric.
// It launches the launcher activity, then makes the calls given on the command line, separated by
// ';', the way Unity's AndroidJavaClass and AndroidJavaObject do:
//   pkg.Class.method(args)   x = new pkg.Class(args)   x = pkg.Class.method(args)   x.method(args)
// Arguments: ints, floats (1.5f), longs (5L), booleans, null, "strings", `activity`, a name set
// before, or proxy(pkg.Interface) (Unity's AndroidJavaProxy, printing each call it gets). Each
// return value is printed; after each call the main looper runs and the services that the call
// asked for are started or bound. Settings, "key=value" separated by spaces in the first
// argument: battery.level (80); prop.<name> sets the system property <name>; wing.prefs names the
// "bluetooth" preference file of the companion package com.quasavex.wing, installed when given;
// controllers=Name@MAC,... puts simulated Bluetooth controllers in range; settle.ms (50) is how
// long each call's aftermath runs.
import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.ViewGroup;

import com.prilevik.IPvrManagerService;
import com.prilevik.PvrManagerService;
import com.quasavex.simulated.SimulatedController;

import com.unity3d.player.UnityPlayerNativeActivityPico;

import java.io.File;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityHost.HostInstrumentation.class)
public class UnityHost {
    /**
     * Service controllers by class name, each created once by service() and removed when its stop
     * is handled; static so that the HostInstrumentation shadow and settle() share them.
     */
    static final Map<String, ServiceController<?>> services = new HashMap<>();
    /**
     * Handed to the activity manager at the end of each settle(); a service started or bound twice
     * appears twice, and a stop removes every entry with its class name.
     */
    static final List<ActivityManager.RunningServiceInfo> runningServices = new ArrayList<>();
    /**
     * Intents passed to bindService, kept by identity, so that settle() can tell the start
     * Robolectric records for that same Intent object apart from a real startService with an
     * equal-looking intent.
     */
    static final Set<Intent> boundIntents = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Stand-in services by class, under the package that they are installed as. */
    static final Map<String, ComponentName> standIns = new HashMap<>();
    /**
     * Objects by the names that calls assign, plus "activity"; value() looks arguments up here and
     * call() uses them as receivers.
     */
    final Map<String, Object> names = new HashMap<>();
    Activity activity;

    /**
     * Expects two arguments, the settings and the calls; each failure's stack trace is printed,
     * and the exit status is 0 only when the test passed.
     */
    public static void main(String[] args) {
        for (String setting : args[0].trim().split("\\s+")) {
            if (setting.contains("=")) {
                // Split at the first '=', so "prop.a=b=c" sets prop.a to "b=c"; tokens without '='
                // are ignored.
                System.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
            }
        }
        System.setProperty("unity.calls", args[1]);
        // JUnit builds the test instance itself, so system properties are how main reaches run().
        Result result = JUnitCore.runClasses(UnityHost.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The system's part: system properties from the settings, and the system services.
        for (String key : System.getProperties().stringPropertyNames()) {
            // The first five characters, "prop.", are cut: "prop.x.y=1" sets the system property
            // x.y to "1".
            if (key.startsWith("prop.")) {
                SystemProperties.set(key.substring(5), System.getProperty(key));
            }
        }
        Context app = RuntimeEnvironment.getApplication();
        // The privileged permission that pvr_manager asks of its callers, granted to this system
        // app.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // Registered before the activity is built, so its lookups of this binder service by name
        // find the in-process implementation.
        ShadowServiceManager.addBinderService("pvr_manager", IPvrManagerService.class, new PvrManagerService(app));
        ShadowServiceManager.addBinderService("SurfaceFlinger", IInterface.class, Binder::new);
        if (System.getProperty("wing.prefs") != null) {
            // The companion package com.quasavex.wing, with its "bluetooth" preferences.
            PackageInfo wing = new PackageInfo();
            wing.packageName = "com.quasavex.wing";
            wing.applicationInfo = new ApplicationInfo();
            wing.applicationInfo.packageName = wing.packageName;
            wing.applicationInfo.targetSdkVersion = 23;
            // A fresh temporary data directory per run, so the package context's preference path
            // lands outside the host's own storage.
            wing.applicationInfo.dataDir = Files.createTempDirectory("wing").toString();
            Shadows.shadowOf(app.getPackageManager()).installPackage(wing);
            File prefs = app.createPackageContext(wing.packageName, 0).getSharedPreferencesPath("bluetooth");
            // The preferences directory does not exist yet in the fresh data directory, and the
            // copy would fail without it.
            prefs.getParentFile().mkdirs();
            Files.copy(Paths.get(System.getProperty("wing.prefs")), prefs.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // A media file that exists plays as one second of sound; any other source can't be set.
        Field path = DataSource.class.getDeclaredField("dataSource");
        // DataSource keeps its path in a private field, read reflectively by the provider below.
        path.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay.
                return new File((String) path.get(source)).isFile() ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // Each service of another package is registered before the activity is built, so the binds
        // and starts made during its setup resolve by action through component().
        standIn("com.prilevik.pvrservice", "com.prilevik.pvrservice.PvrService", "com.prilevik.pvrservice.PvrService");
        standIn("com.zennetra.upgrade", "com.zennetra.upgrade.service.UpgradeService", "zennetra.intent.action.Upgrade_SERVICE");
        standIn("com.quasavex.hummingbirdsvc", "com.quasavex.picovrlib.hummingbird.HummingBirdControllerService",
                "com.quasavex.picovrlib.hummingbird.HummingBirdAIDLService");
        standIn("com.quasavex.hummingbirdsvc", "com.quasavex.hummingbirdsvc.AutoConnectService", "com.quasavex.hummingbirdsvc.AutoConnectService");
        standIn("com.quasavex.picovrlib.cvcontroller", "com.quasavex.picovrlib.cvcontrollerlib.CVControllerService",
                "com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService");
        // "controllers=Pad@00:11:22:33:44:55,Bad" advertises one controller named Pad at that
        // address and skips "Bad", which has no '@'; the name ends at the first '@'.
        for (String controller : System.getProperty("controllers", "").split(",")) {
            if (controller.contains("@")) {
                new SimulatedController(controller.substring(0, controller.indexOf('@')), controller.substring(controller.indexOf('@') + 1)).advertise();
            }
        }
        standIn("com.prilevik.verify", "com.prilevik.verify.VerifyService", "com.prilevik.verify.VERIFY_APP");
        // setup() takes the activity through create, start and resume; the starts and binds it
        // queues there are handled by the first settle(), after the first call.
        activity = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
        names.put("activity", activity);
        int battery = Integer.getInteger("battery.level", 80);
        // Scale 100 makes level/scale the percentage, e.g. 80/100; sticky, so a receiver
        // registered later still gets it.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", battery).putExtra("scale", 100));
        // Also set as the BatteryManager capacity, so both ways of reading the level agree.
        Shadows.shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, battery);
        // split() keeps a ';' inside quotes or brackets, so a string argument may contain one;
        // blank parts, such as the one after a trailing ';', are skipped.
        for (String call : split(System.getProperty("unity.calls", ""), ';')) {
            if (call.isBlank()) {
                continue;
            }
            try {
                Object result = call(call.trim());
                System.out.println(call.trim() + " -> " + show(result));
            } catch (InvocationTargetException e) {
                // The reflective call wraps what the called code threw; its cause is printed
                // instead.
                System.out.println(call.trim() + " -> error: " + e.getCause());
            } catch (Exception e) {
                System.out.println(call.trim() + " -> error: " + e);
            }
            // Runs after failed calls too, so whatever a call queued before throwing is still
            // handled.
            settle();
        }
    }

    /** Installs a stand-in service of another package, as the system knows it. */
    static void standIn(String pkg, String cls, String action) throws Exception {
        ComponentName component = new ComponentName(pkg, cls);
        // Keyed by class name, which settle() maps back to this component when listing running
        // services.
        standIns.put(cls, component);
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The intent filter lets resolveService find the component from an Intent that carries
        // only the action.
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(action));
    }

    /** Lets the main looper run, and launches the activities and starts the services that were asked for. */
    void settle() throws InterruptedException {
        // settle.ms is rounded up to whole 50 ms steps: 50 gives one step, 120 gives three (0, 50,
        // 100), 0 gives none. Each step sleeps for real, letting other threads run, then advances
        // the main looper's clock by the same 50 ms and runs what falls due.
        for (int waited = 0; waited < Integer.getInteger("settle.ms", 50); waited += 50) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The package manager finishes the uninstalls that were asked for.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).doPendingUninstallCallbacks();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Drains every queued activity start, including those that the activities built here queue
        // during their own setup.
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            try {
                // An intent without a component makes getComponent() null and lands in the
                // NullPointerException branch; a class not on the classpath lands in the other.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity started = Robolectric.buildActivity(type, intent).setup().get();
                // The content root is printed with show(), listing its child views by class.
                System.out.println("activity started: " + started.getLocalClassName() + ", views " + show(started.findViewById(android.R.id.content)));
            } catch (ClassNotFoundException | NullPointerException e) {
                System.out.println("activity not installed: " + intent);
            }
        }
        // service() creates each class once, so a second start reuses the instance and only calls
        // onStartCommand again.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            ServiceController<?> service = service(intent);
            if (service != null) {
                // Robolectric lists a bind with BIND_AUTO_CREATE as a start; the system only creates
                // the service for it, which service() has done.
                if (!boundIntents.remove(intent)) {
                    // Flags are always 0 and the start id always 1, however many starts there
                    // were.
                    service.withIntent(intent).startCommand(0, 1);
                    System.out.println("service started: " + component(intent).getClassName());
                }
                // A service of another package runs under that package, however it was started.
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                // A component registered through standIn() is listed under its own package; any
                // other under the component the intent resolved to.
                running.service = standIns.getOrDefault(component(intent).getClassName(), component(intent));
                runningServices.add(running);
            }
        }
        for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
            // An intent that resolves to no component, or to a class that was never created, is
            // ignored.
            ServiceController<?> service = component(intent) == null ? null : services.remove(component(intent).getClassName());
            if (service != null) {
                service.destroy();
                System.out.println("service stopped: " + component(intent).getClassName());
                String stopped = component(intent).getClassName();
                // Removes every listed entry with that class name, whichever package it was listed
                // under.
                runningServices.removeIf(running -> running.service.getClassName().equals(stopped));
            }
        }
        // The list replaces the activity manager's services, so getRunningServices reflects the
        // starts and stops handled so far.
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(runningServices);
        // Runs what the lifecycle calls above posted to the main looper before the next call is
        // made.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Explicit intents keep their component; implicit ones are resolved by the package manager,
     * which knows the services added by standIn(); null when nothing matches.
     */
    static ComponentName component(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    /** The service that the intent names, created once, as the system would. */
    static ServiceController<?> service(Intent intent) {
        if (component(intent) == null) {
            return null;
        }
        String name = component(intent).getClassName();
        try {
            ServiceController<?> service = services.get(name);
            // Only the first intent naming a class builds and creates the service; later ones,
            // even with other extras, get the same controller.
            if (service == null) {
                // Looked up by class name on the classpath, whatever package the component names,
                // so a component registered under another package still runs this class.
                Class<? extends android.app.Service> type = Class.forName(name).asSubclass(android.app.Service.class);
                service = Robolectric.buildService(type, intent).create();
                services.put(name, service);
            }
            return service;
        } catch (ClassNotFoundException e) {
            // No class of that name on the classpath: callers treat the service as absent.
            return null;
        }
    }

    /** Connects each bindService to the binder of the service that its intent names. */
    @Implements(Instrumentation.class)
    public static class HostInstrumentation extends ShadowInstrumentation {
        @Override
        protected ServiceConnectionDataWrapper getServiceConnectionDataWrapper(Intent intent) {
            ServiceController<?> service = service(intent);
            if (service == null) {
                // Binds to anything service() cannot build get Robolectric's default handling.
                return super.getServiceConnectionDataWrapper(intent);
            }
            // Recorded before onBind so that settle() skips the start Robolectric lists for this
            // bind.
            boundIntents.add(intent);
            // onBind runs on every bind, with that bind's intent; the binder is not cached.
            IBinder binder = service.get().onBind(intent);
            // The connection reports the resolved component, so a bind made by action alone still
            // sees the package and class.
            return new ServiceConnectionDataWrapper(component(intent), binder);
        }
    }

    /**
     * Groups: 1 the optional assigned name, 2 "new", 3 the dotted target, 4 everything up to the
     * last ')'; DOTALL lets arguments span lines. "x = pkg.C.m(1, \"a\")" gives x, no new, pkg.C.m
     * and 1, "a".
     */
    static final Pattern CALL = Pattern.compile("(?:(\\w+)\\s*=\\s*)?(new\\s+)?([\\w.$]+)\\s*\\((.*)\\)", Pattern.DOTALL);

    Object call(String text) throws Exception {
        Matcher m = CALL.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("not a call");
        }
        String target = m.group(3);
        if (target.equals("proxy")) {
            // Handed to value() whole from "proxy(" on, so "p = proxy(pkg.Listener)" stores the
            // new proxy under p.
            Object proxy = value(text.substring(text.indexOf("proxy(")));
            names.put(m.group(1), proxy);
            return proxy;
        }
        List<Object> args = new ArrayList<>();
        // Blank parts are dropped, so "m()" passes no arguments and a trailing comma adds none.
        for (String arg : split(m.group(4), ',')) {
            if (!arg.isBlank()) {
                args.add(value(arg.trim()));
            }
        }
        Object result;
        if (m.group(2) != null) {
            // With "new", every public constructor of the class is a candidate.
            result = invoke(Class.forName(target).getConstructors(), null, args);
        } else {
            // The text before the last dot is the receiver: for "x.m()" with x assigned it is x,
            // for "pkg.C.m()" it is the class pkg.C.
            int dot = target.lastIndexOf('.');
            String owner = target.substring(0, dot);
            String method = target.substring(dot + 1);
            Object self = names.get(owner);
            // A named receiver is looked up by its runtime class, so public methods of that class
            // and its supertypes are found; a class owner offers only its public static methods.
            Class<?> type = self != null ? self.getClass() : Class.forName(owner);
            List<Method> candidates = new ArrayList<>();
            for (Method candidate : type.getMethods()) {
                if (candidate.getName().equals(method) && (self != null || Modifier.isStatic(candidate.getModifiers()))) {
                    candidates.add(candidate);
                }
            }
            result = invoke(candidates.toArray(new Executable[0]), self, args);
        }
        // The result, "(void)" included, is stored under the assigned name.
        if (m.group(1) != null) {
            names.put(m.group(1), result);
        }
        return result;
    }

    /** Takes the method whose parameters are the arguments' own types first, as Unity does; then one they widen to. */
    static Object invoke(Executable[] candidates, Object self, List<Object> args) throws Exception {
        // Passes 0 to n-1 try each candidate exactly, passes n to 2n-1 try them again with
        // widening, so any exact fit beats a widened one. Within a pass the first fitting
        // candidate wins, in the order reflection returned them, which is unspecified. With no
        // candidates the loop is empty and NoSuchMethodException follows.
        for (int pass = 0; pass < 2 * candidates.length; pass++) {
            Executable candidate = candidates[pass % candidates.length];
            Class<?>[] types = candidate.getParameterTypes();
            // The count must match; varargs are not spread.
            if (types.length != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                values[i] = convert(args.get(i), types[i], pass < candidates.length);
                // NO ends the argument loop early; null cannot serve as the marker because it is a
                // valid argument.
                fits = values[i] != NO;
            }
            if (fits) {
                if (candidate instanceof Constructor) {
                    // Exceptions thrown inside the constructor or method arrive wrapped in
                    // InvocationTargetException, which run() unwraps.
                    return ((Constructor<?>) candidate).newInstance(values);
                }
                Object result = ((Method) candidate).invoke(self, values);
                // invoke returns null for a void method; "(void)" lets the printed line tell it
                // apart from a null result.
                return ((Method) candidate).getReturnType() == void.class ? "(void)" : result;
            }
        }
        throw new NoSuchMethodException("no method or constructor fits " + args);
    }

    /**
     * Returned by convert() for "does not fit" and compared by identity.
     */
    static final Object NO = new Object();

    /**
     * In exact mode a boxed number or boolean fits only its own primitive type. Otherwise numbers
     * widen: an Integer fits int, long, float, double, short and byte; a Long fits long, float and
     * double; a Float only float and double. So 5 for a long parameter fails the exact pass and
     * becomes 5L in the second.
     */
    static Object convert(Object value, Class<?> type, boolean exact) {
        if (value == null) {
            // null fits any reference parameter but no primitive one.
            return type.isPrimitive() ? NO : null;
        }
        if (exact && (type.isPrimitive() || value instanceof Number || value instanceof Boolean)) {
            // An int is an int, a float a float: each fits its own primitive type only.
            return type.isPrimitive() && MethodType.methodType(type).wrap().returnType().isInstance(value) ? value : NO;
        }
        if (value instanceof Number && type.isPrimitive() && type != boolean.class && type != char.class) {
            Number n = (Number) value;
            boolean whole = !(value instanceof Float);
            if (type == int.class && value instanceof Integer) return n.intValue();
            if (type == long.class && whole) return n.longValue();
            if (type == float.class) return n.floatValue();
            if (type == double.class) return n.doubleValue();
            if (type == short.class && value instanceof Integer) return n.shortValue();
            if (type == byte.class && value instanceof Integer) return n.byteValue();
            return NO;
        }
        if (type == boolean.class) {
            return value instanceof Boolean ? value : NO;
        }
        // Anything else fits when it is an instance of the type, e.g. a String for CharSequence or
        // a proxy for its interface.
        return type.isInstance(value) ? value : NO;
    }

    /**
     * The checks run in this order, so an assigned name is found before any numeric parsing.
     */
    Object value(String arg) throws ClassNotFoundException {
        if (arg.startsWith("proxy(")) {
            // Unity's AndroidJavaProxy: implements an interface, printing each call it gets.
            Class<?> type = Class.forName(arg.substring(6, arg.length() - 1));
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    // Object methods are answered without printing: equals by identity, hashCode
                    // 0, toString the interface name.
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
                }
                System.out.println("proxy " + type.getSimpleName() + "." + method.getName() + show(args == null ? new Object[0] : args));
                // Gives false for boolean results, the int 0 for other non-void primitives, and
                // null otherwise.
                return method.getReturnType() == boolean.class ? false : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null;
            });
        }
        if (arg.startsWith("\"")) {
            // Drops the outer quotes and turns \n into a newline and \" into a quote, so "a\"b"
            // gives a"b.
            return arg.substring(1, arg.length() - 1).replace("\\n", "\n").replace("\\\"", "\"");
        }
        switch (arg) {
            case "true": return true;
            case "false": return false;
            case "null": return null;
            // "context" gives the application, not the activity.
            case "context": return activity.getApplication();
        }
        if (names.containsKey(arg)) {
            return names.get(arg);
        }
        // A trailing L or l makes a long: "5L" is 5L.
        if (arg.endsWith("L") || arg.endsWith("l")) {
            return Long.parseLong(arg.substring(0, arg.length() - 1));
        }
        // A suffix f or F, or any dot, makes a float: "1.5" and "1.5f" both give 1.5f.
        if (arg.endsWith("f") || arg.endsWith("F") || arg.contains(".")) {
            return Float.parseFloat(arg);
        }
        // Integer.decode also reads hex with 0x or #, and a leading 0 as octal, so "010" is 8.
        return Integer.decode(arg);
    }

    /** Splits on the separator outside quotes and brackets. */
    static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<>();
        // Counts open ( and [ outside quotes; a separator splits only at depth 0 and outside
        // quotes.
        int depth = 0;
        boolean quoted = false;
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A quote right after a backslash does not toggle the quoted state.
            if (c == '"' && (i == 0 || text.charAt(i - 1) != '\\')) quoted = !quoted;
            if (!quoted && (c == '(' || c == '[')) depth++;
            if (!quoted && (c == ')' || c == ']')) depth--;
            // Splitting a.m(1, "x;y"); b() on ';' gives a.m(1, "x;y") and " b()".
            if (c == separator && !quoted && depth == 0) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last part is always added, so empty text gives one empty part and a trailing
        // separator an empty last part; callers skip blanks.
        parts.add(part.toString());
        return parts;
    }

    static String show(Object value) {
        // A ViewGroup shows as its class name followed by its children, e.g. FrameLayout[...];
        // plain views fall to String.valueOf below.
        if (value instanceof ViewGroup) {
            List<String> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) value).getChildCount(); i++) {
                children.add(show(((ViewGroup) value).getChildAt(i)));
            }
            return value.getClass().getSimpleName() + children;
        }
        if (value == null || !value.getClass().isArray()) {
            return String.valueOf(value);
        }
        List<String> items = new ArrayList<>();
        // Array.get boxes primitive elements, so an int array of 1 and 2 shows as [1, 2]; nested
        // arrays are shown recursively.
        for (int i = 0; i < Array.getLength(value); i++) {
            items.add(show(Array.get(value, i)));
        }
        return items.toString();
    }
}
