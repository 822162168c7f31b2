/*
 * Boots the app the way its host would and records what the main screen shows. First the device
 * side is set up: every permission the package requests is granted, the package gets a signature,
 * one back-facing camera is registered and a provider answers the contacts authority. MainActivity
 * is then driven to resumed, and the main looper is drained. Next the visible texts of the decor
 * view are printed depth-first. Last, the whole window is drawn into a bitmap and saved as PNG.
 * All of the setup comes before the activity is built, so it is in place while the activity is
 * created.
 */
package com.zenvetia.bcr.worldcard;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.device.ContactsProviderStandIn;

/**
 * The app's start in its host: Robolectric does the device's part (the manifest's permissions granted,
 * the package signed, a back camera, the contacts provider stand-in registered),
 * then MainActivity is started and resumed; the texts it shows are printed and its window is written
 * to target/main-screen.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The requested permissions are read from the manifest as Robolectric parsed it, and all
        // of them are granted at once.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // The package info is changed in place, so a later getPackageInfo that asks for signatures
        // gets this one signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing, so one camera exists and a search for a back
        // camera finds it.
        ShadowCamera.addCameraInfo(0, back);
        // Queries to the contacts authority are routed to ContactsProviderStandIn.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);

        // setup() takes the activity through create, start, post-create, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted during startup, so the texts and the drawing include its
        // results.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Main screen:");
        printTexts(root);
        // The bitmap takes the laid-out size of the decor view; createBitmap throws if either size
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the module root.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png.getAbsolutePath());
    }

    /**
     * Prints each non-empty text in depth-first order, with children in index order. A view that
     * is not shown is skipped together with its whole subtree, since isShown is also false for
     * every descendant.
     */
    private static void printTexts(View aView) {
        if (!aView.isShown()) {
            return;
        }
        if (aView instanceof TextView && ((TextView) aView).getText().length() > 0) {
            System.out.println("  " + ((TextView) aView).getText());
        }
        if (aView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                printTexts(((ViewGroup) aView).getChildAt(i));
            }
        }
    }
}
