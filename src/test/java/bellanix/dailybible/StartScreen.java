package bellanix.dailybible;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (README): starts the launcher under Robolectric with the stand-in server up and the host's
 * part in place (host()), follows the screen it opens, lets the app settle, prints what that first screen shows and
 * draws it to target/start-screen.png.
 * Run: mvn -o test -Dtest=StartScreen
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { StartScreen.RealTabHost.class, StartScreen.RealTabSpec.class })
public class StartScreen {

    /** Robolectric's own TabHost and TabSpec shadows keep the tab labels out of the TabWidget, so no tab would
     * draw: these empty shadows take their place, and the start screen runs the real TabHost. */
    @Implements(TabHost.class)
    public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /** Permissions that a device asks the user for at run time; the manifest's others are granted at install. */
    private static final List<String> RUNTIME_PERMISSIONS = List.of(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.SCHEDULE_EXACT_ALARM);

    /** The host's part, as on a device: the manifest's install-time permissions are granted, binding the media
     * service reaches a DailyBibleMediaService created for it (its binder is returned), and the player knows each
     * source's length. */
    static android.os.IBinder host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!RUNTIME_PERMISSIONS.contains(permission)) shadowOf(app).grantPermissions(permission);
        }
        DailyBibleMediaService service = Robolectric.setupService(DailyBibleMediaService.class);
        Intent bind = new Intent(app, DailyBibleMediaService.class);
        android.os.IBinder binder = service.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        return binder;
    }

    /** The screen the launcher opens, settled for the given time. */
    @SuppressWarnings("unchecked")
    static Activity start(long settleMs) throws Exception {
        host();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(DailyBibleSplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(screen, next).setup().get();
        Loop.until(() -> false, settleMs);
        return first;
    }

    @Test
    public void start() throws Exception {
        Activity first = start(8000);
        View root = first.getWindow().getDecorView();
        System.out.println("Screen: " + first.getClass().getSimpleName() + ", title: " + first.getTitle());
        TabWidget tabs = root.findViewById(android.R.id.tabs);
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            TextView tab = tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
            System.out.println("Tab: " + tab.getText() + (tabs.getChildTabViewAt(i).isSelected() ? " (shown)" : ""));
        }
        printTexts(root);
        Menu menu = ((androidx.appcompat.widget.Toolbar) root.findViewById(R.id.action_bar)).getMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
