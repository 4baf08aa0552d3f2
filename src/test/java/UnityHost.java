import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.lanrato.riversdk.standin.LocalServer;
import com.lanrato.riversdk.standin.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start on this machine: Robolectric is the Android host and this plays Unity.
 * It starts the SDK server stand-in on 127.0.0.1 and points the SDK at it (before the
 * Application starts), lets Robolectric build the manifest's Application, builds the activity
 * (-Dunity.activity; the game's launcher UnityActivity by default, the bridge activity
 * com.quanoria.sdk.SQHWUnityPlayerActivity when asked), then plays each line of the calls file
 * (-Dunity.calls) as Unity's C# calls Java, printing each return value and each UnitySendMessage.
 *
 * Calls file, one call a line ('#' starts a comment):
 * <pre>
 *   activity.login('{}')                            a method of the current activity
 *   com.jalderio.mus.plugin.UnityPlugin.GetVersion() a static method of a class
 *   wait 3000                                       lets the program run that long at least
 *   start                                           creates, starts and resumes the activity
 *   start mus://open?deep_link_data=gift42           the same, the app opened by that link
 *   server gameButton/buttonList {"list":[..]}       the server stand-in's answer data for a path
 * </pre>
 * Arguments are "strings" (a backslash escapes the next character) or 'strings' (a backslash
 * escapes only ' and \\, so JSON inside keeps its escapes), ints, true/false and null. Lines before
 * "start" reach the constructed activity before its onCreate (as Unity names its GameObject
 * early); without a "start" line the activity starts before the first line. After each line the
 * main looper runs until the program has been quiet for a while. Lines starting "+" show what the
 * program opened: each activity it started (its intent) and each dialog it showed.
 *
 * Run: mvn -q test -Dtest=UnityHost -Dunity.calls=examples/game-calls.txt
 * (the bridge: -Dunity.activity=com.quanoria.sdk.SQHWUnityPlayerActivity -Dunity.calls=examples/bridge-calls.txt)
 * (-Dunity.log=true also prints the Android log.)
 */
@RunWith(UnityHost.HostRunner.class)
public class UnityHost {

    static final String DEFAULT_ACTIVITY = "com.jalderio.mus.unityactivity.UnityActivity";
    private static final long QUIET_MS = 700;
    private static final long MAX_SETTLE_MS = 10000;

    /** Starts the SDK server before Robolectric makes the Application, which already calls it. */
    public static class HostRunner extends RobolectricTestRunner {
        private static SdkServer server;

        public HostRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
            synchronized (HostRunner.class) {
                if (server == null) {
                    try {
                        server = LocalServer.start();
                    } catch (IOException e) {
                        throw new InitializationError(e);
                    }
                    System.out.println("SDK server stand-in at " + server.getBaseUrl());
                    // For "server" lines (the test class runs in Robolectric's class loader).
                    System.getProperties().put("unity.server", server);
                    try {
                        // The game's resource server for background downloads (the test class runs
                        // in Robolectric's class loader, so the address goes as a property).
                        System.setProperty("unity.files", startFileServer());
                    } catch (IOException e) {
                        throw new InitializationError(e);
                    }
                }
            }
        }
    }

    /** Serves /N as N bytes (from a "bytes=K-" Range on when asked); any other path is 404. */
    static String startFileServer() throws IOException {
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            if (!name.matches("\\d{1,9}")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            int size = Integer.parseInt(name);
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
            if (from > 0) {
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            }
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, size - from);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] chunk = new byte[8192];
                for (int left = size - from; left > 0; left -= chunk.length) {
                    out.write(chunk, 0, Math.min(left, chunk.length));
                }
            } catch (IOException e) {
                // the download was paused or cancelled
            }
        });
        files.start();
        return "http://127.0.0.1:" + files.getAddress().getPort();
    }

    private ActivityController<? extends Activity> controller;
    private int printedMessages;
    private int printedDialogs;

    @Test
    public void play() throws Exception {
        String callsFile = System.getProperty("unity.calls", "examples/game-calls.txt");
        String activityName = System.getProperty("unity.activity", DEFAULT_ACTIVITY);
        List<String> lines = Files.readAllLines(Paths.get(callsFile), StandardCharsets.UTF_8);

        if (Boolean.getBoolean("unity.log")) {
            ShadowLog.stream = System.out;
            // As "setprop log.tag.RiverSDK DEBUG" does on a device: the SDK logs everything.
            ShadowLog.setLoggable("RiverSDK", android.util.Log.DEBUG);
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application " + app.getClass().getName());
        LocalServer.sign(app);
        // The device is on a Wi-Fi network with internet (which reaches the stand-in).
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        boolean startLater = false;
        Intent launch = null;
        for (String line : lines) {
            startLater |= line.trim().matches("start( .*)?");
            if (line.trim().startsWith("start ")) {
                // As Android opens the app from a link: ACTION_VIEW with the link as data.
                launch = new Intent(Intent.ACTION_VIEW, Uri.parse(line.trim().substring(6).trim()));
            }
        }
        Class<? extends Activity> type = Class.forName(activityName).asSubclass(Activity.class);
        controller = launch == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, launch);
        UnityPlayer.currentActivity = controller.get();
        System.out.println("Activity " + activityName);
        if (!startLater) {
            start();
        }

        for (String raw : lines) {
            String line = raw.trim().replace("${files}", System.getProperty("unity.files"))
                    .replace("${dir}", app.getFilesDir().getPath());
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.matches("start( .*)?")) {
                start();
            } else if (line.startsWith("server ")) {
                setServerAnswer(line);
            } else if (line.startsWith("wait ")) {
                settle(Long.parseLong(line.substring(5).trim()));
            } else {
                try {
                    Object value = call(line);
                    System.out.println("= " + value);
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                    e.getCause().printStackTrace(System.out);
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                settle(0);
            }
        }
        controller.pause().stop().destroy();
        settle(0);
    }

    private void start() {
        try {
            controller.setup();
        } catch (RuntimeException e) {
            System.out.println("! the activity did not start: " + e);
            e.printStackTrace(System.out);
        }
        UnityPlayer.currentActivity = controller.get();
        settle(0);
    }

    /** A line "server <path> <json>": the stand-in, made in the runner's class loader, answers path with json. */
    private static void setServerAnswer(String line) {
        String[] parts = line.split("\\s+", 3);
        Object server = System.getProperties().get("unity.server");
        try {
            Class<?> json = server.getClass().getClassLoader().loadClass("org.json.JSONObject");
            server.getClass().getMethod("setStageAnswer", String.class, json)
                    .invoke(server, parts[1], json.getConstructor(String.class).newInstance(parts[2]));
        } catch (Exception e) {
            System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
        }
    }

    /** Runs the main looper until nothing new was sent for QUIET_MS (and at least minMs passed). */
    private void settle(long minMs) {
        long start = System.currentTimeMillis();
        long lastChange = start;
        int seen = messageCount();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            printMessages();
            printOpened();
            long now = System.currentTimeMillis();
            int count = messageCount();
            if (count != seen) {
                seen = count;
                lastChange = now;
            }
            if (now - start >= minMs && now - lastChange >= QUIET_MS || now - start >= Math.max(minMs, MAX_SETTLE_MS)) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static int messageCount() {
        synchronized (UnityPlayer.sentMessages) {
            return UnityPlayer.sentMessages.size();
        }
    }

    private void printMessages() {
        synchronized (UnityPlayer.sentMessages) {
            while (printedMessages < UnityPlayer.sentMessages.size()) {
                System.out.println("< " + UnityPlayer.sentMessages.get(printedMessages++));
            }
        }
    }

    /** Each activity the program started ("+ activity", its intent) and each dialog it showed. */
    private void printOpened() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // A page's address, without its parameters (through a login redirect, where it forwards to).
            String url = started.getStringExtra("URL");
            if (url != null) {
                String forward = Uri.parse(url).getQueryParameter("forward");
                url = (forward != null ? forward : url).split("\\?")[0];
            }
            System.out.println("+ activity " + started + (url == null ? "" : " " + url));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (printedDialogs < dialogs.size()) {
            Dialog dialog = dialogs.get(printedDialogs++);
            CharSequence title = dialog.getWindow().getAttributes().accessibilityTitle;
            System.out.println("+ dialog " + dialog.getClass().getName() + (title == null ? "" : " \"" + title + "\""));
        }
    }

    /** One line: target.method(args), the target being "activity" or a class name. */
    private Object call(String line) throws Exception {
        int open = line.indexOf('(');
        if (open < 0 || !line.endsWith(")")) {
            throw new IllegalArgumentException("not a call: " + line);
        }
        String target = line.substring(0, open);
        int dot = target.lastIndexOf('.');
        String owner = target.substring(0, dot);
        String name = target.substring(dot + 1);
        List<Object> args = parseArgs(line.substring(open + 1, line.length() - 1));

        Object receiver = null;
        Class<?> type;
        if (owner.equals("activity")) {
            receiver = UnityPlayer.currentActivity;
            type = receiver.getClass();
        } else {
            type = Class.forName(owner);
        }
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()
                    || (receiver == null) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object[] values = convert(method.getParameterTypes(), args);
            if (values != null) {
                return method.invoke(receiver, values);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + args.size() + " argument(s)");
    }

    private static Object[] convert(Class<?>[] types, List<Object> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            Class<?> t = types[i];
            if (arg == null) {
                if (t.isPrimitive()) {
                    return null;
                }
                values[i] = null;
            } else if (arg instanceof String && t == String.class) {
                values[i] = arg;
            } else if (arg instanceof Boolean && (t == boolean.class || t == Boolean.class)) {
                values[i] = arg;
            } else if (arg instanceof Long) {
                long n = (Long) arg;
                if (t == int.class || t == Integer.class) {
                    values[i] = (int) n;
                } else if (t == long.class || t == Long.class) {
                    values[i] = n;
                } else if (t == float.class || t == Float.class) {
                    values[i] = (float) n;
                } else if (t == double.class || t == Double.class) {
                    values[i] = (double) n;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
        return values;
    }

    /** "text" or 'text', whole numbers, true/false, null, separated by commas. */
    static List<Object> parseArgs(String text) {
        List<Object> args = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == '"' || c == '\'') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (text.charAt(i) != c) {
                    // In 'text' a backslash escapes only a quote or a backslash, so JSON escapes
                    // stay as they are.
                    char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
                    if (text.charAt(i) == '\\' && (c == '"' || next == '\'' || next == '\\')) {
                        i++;
                    }
                    sb.append(text.charAt(i++));
                }
                i++;
                args.add(sb.toString());
            } else {
                int end = text.indexOf(',', i);
                String token = (end < 0 ? text.substring(i) : text.substring(i, end)).trim();
                i = end < 0 ? text.length() : end;
                if (token.equals("true") || token.equals("false")) {
                    args.add(Boolean.valueOf(token));
                } else if (token.equals("null")) {
                    args.add(null);
                } else {
                    args.add(Long.valueOf(token));
                }
            }
        }
        return args;
    }
}
