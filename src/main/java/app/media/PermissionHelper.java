/*
 * Checks, explains and requests Android runtime permissions, mapping each PermissionType to
 * manifest permissions by device SDK level. hasPermission and shouldShowRationale report the
 * current state, and requestPermission shows a dialog whose OK button passes a permission array to
 * the caller's ActivityResultLauncher. The grant result comes back only through that launcher's
 * callback, which the caller registers. The class holds no fields, so calls can come in any order.
 */
package app.media;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public abstract class PermissionHelper {

    /**
     * Types are matched one by one in each method below, so a type that no branch names falls
     * through to the storage or "true" defaults of that method.
     */
    public enum PermissionType {
        CAMERA,
        MEDIA, // For READ and WRITE permissions
        IMAGE, // For READ_MEDIA_IMAGES permissions
        MEDIA_VISUAL_USER_SELECTED, // For READ_MEDIA_VISUAL_USER_SELECTED permissions
        VIDEO, // For READ_MEDIA_VIDEO permissions
        AUDIO, // For READ_MEDIA_AUDIO permissions
        NOTIFICATION // For POST_NOTIFICATIONS permissions
    }

    /**
     * Gets its answer by checking the permission that launchPermissions would request for the same
     * type and SDK level. At TIRAMISU and above, MEDIA, IMAGE, VIDEO and
     * MEDIA_VISUAL_USER_SELECTED are reported as granted without a check.
     */
    public static boolean hasPermission(Context context, PermissionType permissionType) {
        if (permissionType == PermissionType.CAMERA)
            return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        else if (permissionType == PermissionType.NOTIFICATION) {
            // POST_NOTIFICATIONS exists only from TIRAMISU, so older devices count notifications
            // as allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (permissionType == PermissionType.AUDIO) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } else {
            // From R only read access is checked. Below R both read and write must be granted, so
            // a device with only read granted returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            } else {
                return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            }
        }
    }

    /**
     * The dialog shown here uses launchPermissions, not launchMediaPermissions, when OK is tapped.
     * isPermanentlyDenied only controls whether a settings button is added.
     */
    public static void requestPermission(
            Context context,
            String featureName,
            boolean isPermanentlyDenied,
            PermissionType permissionType,
            ActivityResultLauncher permissionLauncher
    ) {
        showPermissionDialog(
                context,
                featureName,
                isPermanentlyDenied,
                permissionType,
                permissionLauncher,
                false
        );
    }

    /**
     * At TIRAMISU and above, only CAMERA, AUDIO and NOTIFICATION launch a request. Other types
     * launch nothing there, so the launcher callback does not run.
     */
    public static void launchPermissions(ActivityResultLauncher permissionLauncher, PermissionType permissionType) {
        if (permissionType == PermissionType.CAMERA)
            permissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
        else {
            // NOTIFICATION reaches this branch, so below TIRAMISU it requests storage permissions
            // like the media types.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (permissionType == PermissionType.AUDIO)
                    permissionLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_AUDIO});
                else if (permissionType == PermissionType.NOTIFICATION)
                    permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
            } else {
                // From R only READ_EXTERNAL_STORAGE is requested. Below R, read and write go in
                // one array so the launcher gets one result for both.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                } else {
                    permissionLauncher.launch(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                }
            }
        }
    }

    /**
     * Requests the finer media permissions. MEDIA asks for images and video together, and IMAGE
     * and VIDEO add READ_MEDIA_VISUAL_USER_SELECTED from UPSIDE_DOWN_CAKE. At TIRAMISU and above
     * MEDIA_VISUAL_USER_SELECTED itself matches no branch and launches nothing.
     */
    public static void launchMediaPermissions(ActivityResultLauncher permissionLauncher, PermissionType permissionType) {
        if (permissionType == PermissionType.CAMERA)
            permissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
        else {
            // Below TIRAMISU every non-camera type, including IMAGE, VIDEO and AUDIO, falls back
            // to the same storage request as launchPermissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (permissionType == PermissionType.MEDIA) {
                    permissionLauncher.launch(new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO
                    });
                } else if (permissionType == PermissionType.IMAGE) {
                    // Adding READ_MEDIA_VISUAL_USER_SELECTED lets the user
                    // grant access to selected items only.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        permissionLauncher.launch(new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                        });
                    } else {
                        permissionLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_IMAGES});
                    }
                } else if (permissionType == PermissionType.VIDEO) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        permissionLauncher.launch(new String[]{
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                        });
                    } else {
                        permissionLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_VIDEO});
                    }
                } else if (permissionType == PermissionType.AUDIO)
                    permissionLauncher.launch(new String[]{Manifest.permission.READ_MEDIA_AUDIO});
                else if (permissionType == PermissionType.NOTIFICATION)
                    permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                } else {
                    permissionLauncher.launch(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    });
                }
            }
        }
    }

    /**
     * Mirrors hasPermission's type and SDK branches but asks the activity whether a rationale
     * should be shown. Types that need no runtime request at the current level return false.
     */
    public static boolean shouldShowRationale(Context context, PermissionType permissionType) {
        // shouldShowRequestPermissionRationale needs an activity, so any other context makes this
        // method throw a RuntimeException instead of returning a value.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            if (permissionType == PermissionType.CAMERA) {
                return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            } else if (permissionType == PermissionType.NOTIFICATION) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    return false;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (permissionType == PermissionType.AUDIO) {
                    return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO);
                } else {
                    return false;
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    // Below R the result is true only when both storage permissions want a
                    // rationale. If either one does not, this returns false.
                    return appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                            && appCompatActivity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        } else {
            throw new RuntimeException("Context should be instanceof AppCompatActivity.");
        }
    }

    /**
     * Builds the explanation dialog from the permission_dialog layout, fills its text from string
     * resources and the feature name, and hides option rows by type. The same launcher and type
     * are then captured by the button listeners.
     */
    private static void showPermissionDialog(
            Context context, String featureName,
            boolean isPermanentlyDenied,
            PermissionType permissionType,
            ActivityResultLauncher permissionLauncher,
            boolean useMediaPermissions
    ) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.permission_dialog);
        dialog.setTitle(context.getResources().getString(R.string.dialog_title));
        // The dialog cannot be dismissed by back press or outside touch, so it closes only through
        // one of its buttons.
        dialog.setCancelable(false);

        Button okButton = (Button) dialog.findViewById(R.id.positive_button);
        Button closeButton = (Button) dialog.findViewById(R.id.negative_button);

        TextView textView = (TextView) dialog.findViewById(R.id.message_text);
        StringBuilder permissionMessage = new StringBuilder();
        // The message reads prefix, space, featureName, space, suffix. For example, featureName
        // "Camera" is placed between the two resource strings.
        permissionMessage.append(context.getResources().getString(R.string.message_prefix));
        permissionMessage.append(" ");
        permissionMessage.append(featureName);
        permissionMessage.append(" ");
        permissionMessage.append(context.getResources().getString(R.string.message_suffix));
        textView.setText(permissionMessage.toString());

        // The media title and subtitle are the defaults. Only IMAGE and VIDEO replace them, so
        // AUDIO, CAMERA, NOTIFICATION and MEDIA_VISUAL_USER_SELECTED keep the media text.
        String titleDefault = context.getResources().getString(R.string.media_title);
        // The subtitle is wrapped in parentheses here and in each branch below, and the note is
        // wrapped the same way.
        String subTitleDefault = "(" + context.getResources().getString(R.string.media_subtitle) + ")";

        // Each branch hides two of the three option rows. MEDIA, IMAGE and VIDEO leave
        // option_three, AUDIO leaves option_two, and CAMERA leaves option_one. NOTIFICATION and
        // MEDIA_VISUAL_USER_SELECTED hide none.
        if (permissionType == PermissionType.MEDIA) {
            dialog.findViewById(R.id.option_one).setVisibility(View.GONE);
            dialog.findViewById(R.id.option_two).setVisibility(View.GONE);
            titleDefault = context.getResources().getString(R.string.media_title);
            subTitleDefault = "(" + context.getResources().getString(R.string.media_subtitle) + ")";
        } else if (permissionType == PermissionType.IMAGE) {
            dialog.findViewById(R.id.option_one).setVisibility(View.GONE);
            dialog.findViewById(R.id.option_two).setVisibility(View.GONE);
            titleDefault = context.getResources().getString(R.string.image_title);
            subTitleDefault = "(" + context.getResources().getString(R.string.image_subtitle) + ")";
        } else if (permissionType == PermissionType.VIDEO) {
            dialog.findViewById(R.id.option_one).setVisibility(View.GONE);
            dialog.findViewById(R.id.option_two).setVisibility(View.GONE);
            titleDefault = context.getResources().getString(R.string.video_title);
            subTitleDefault = "(" + context.getResources().getString(R.string.video_subtitle) + ")";
        } else if (permissionType == PermissionType.AUDIO) {
            dialog.findViewById(R.id.option_one).setVisibility(View.GONE);
            dialog.findViewById(R.id.option_three).setVisibility(View.GONE);
        } else if (permissionType == PermissionType.CAMERA) {
            dialog.findViewById(R.id.option_three).setVisibility(View.GONE);
            dialog.findViewById(R.id.option_two).setVisibility(View.GONE);
        }

        String note = "(" + context.getResources().getString(R.string.note) + ")";
        ((TextView) dialog.findViewById(R.id.note_text)).setText(note);

        ((TextView) dialog.findViewById(R.id.title_text)).setText(titleDefault);
        ((TextView) dialog.findViewById(R.id.subtitle_text)).setText(subTitleDefault);

        // Closing launches nothing, so the launcher callback does not run and the caller gets no
        // result for this attempt.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request is launched before the dialog is dismissed. With requestPermission
                // the flag is false, so launchPermissions decides which permissions are asked.
                if (useMediaPermissions)
                    PermissionHelper.launchMediaPermissions(permissionLauncher, permissionType);
                else
                    PermissionHelper.launchPermissions(permissionLauncher, permissionType);
                dialog.dismiss();
            }
        });


        // The settings button starts hidden in the layout and is shown only for a permanently
        // denied permission, where the system prompt may no longer appear.
        if (isPermanentlyDenied) {
            Button settingsButton = (Button) dialog.findViewById(R.id.settings_button);
            settingsButton.setVisibility(View.VISIBLE);

            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this app's details page in system settings. The "package" scheme plus
                    // the package name identifies the app.
                    Intent settingsIntent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.getPackageName(), null)
                    );
                    // context may not be an activity, and starting an activity from another kind
                    // of context requires FLAG_ACTIVITY_NEW_TASK.
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(settingsIntent);

                    // Going to settings launches no request, so the grant state must be checked
                    // again, for example with hasPermission, after the user returns.
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
    }
}
