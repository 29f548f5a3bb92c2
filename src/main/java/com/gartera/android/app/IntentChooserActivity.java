/*
 * Replaces the platform chooser below API 11 when the target shares a stream URI with read or
 * write grant flags: it lists the activities able to handle the target and starts the chosen one
 * itself, granting URI access to that package. createChooserIntent decides which chooser to use.
 * onCreate builds the list of equally ranked matches with disambiguated labels. A click goes
 * through launchComponent, which always finishes this activity.
 */
package com.gartera.android.app;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.gartera.timesheet.resources.DrawableIds;
import com.gartera.timesheet.resources.LayoutIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntentChooserActivity extends ListActivity {

    private Intent chooserIntent;
    
    public static final Intent createChooserIntent(Context context, Intent target, CharSequence title) {
        if (Build.VERSION.SDK_INT < 11) {
            Uri streamUri = (Uri)target.getParcelableExtra(Intent.EXTRA_STREAM);
            int permissionFlags = target.getFlags() &
                (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            
            if (streamUri != null && permissionFlags != 0) {
                // Use this activity as chooser, so it can grant the stream URI permission
                // to the chosen component itself.
                return new Intent(context, IntentChooserActivity.class)
                    .putExtra(Intent.EXTRA_INTENT, target)
                    .putExtra(Intent.EXTRA_TITLE, title);
            }
        }

        // This path is reached on API 11 and later, or when the target has no stream URI or no
        // grant flag.
        return Intent.createChooser(target, title);
    }
    
    protected void launchComponent(ComponentName component) {
        // intent and chooserIntent are the same object, so the flags and component set here change
        // the stored intent.
        Intent intent = chooserIntent;
        if (chooserIntent != null) {
            // FORWARD_RESULT passes this chooser's result target on to the started activity, which
            // matters because the chooser finishes right after.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.setComponent(component);
            // Only a component in another package gets the explicit grant, using the read and
            // write flags the intent carries.
            if (!component.getPackageName().equals(getPackageName())) {
                Uri streamUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
                int permissionFlags = intent.getFlags() &
                    (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                grantUriPermission(component.getPackageName(), streamUri, permissionFlags);
            }
            startActivity(intent);
        }
        // The activity finishes even when no target intent was given.
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The left icon feature must be requested before setContentView. From API 9 on, the layout
        // is set without it.
        if (Build.VERSION.SDK_INT < 9) {
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
            setContentView(LayoutIds.intent_chooser_activity);
            getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                    DrawableIds.ic_dialog_menu_generic);
        } else {
            setContentView(LayoutIds.intent_chooser_activity);
        }
        
        Intent intent = getIntent();

        CharSequence title = intent.getCharSequenceExtra(Intent.EXTRA_TITLE);
        if (title != null)
            setTitle(title);

        chooserIntent = (Intent)intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Without a target intent, or with no matching activity, the list is left without an
        // adapter.
        if (chooserIntent == null)
            return;

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfos == null || resolveInfos.isEmpty())
            return;
        
        int resolveInfoCount = resolveInfos.size();
        ResolveInfo first = resolveInfos.get(0);
        // This keeps only the leading run of matches whose priority and isDefault equal the first
        // one's, dropping everything from the first mismatch to the end. For example, priorities
        // 5, 5, 0, 5 stop at index 2 and keep two entries.
        for (int i = 1; i < resolveInfoCount; ++i) {
            ResolveInfo current = resolveInfos.get(i);
            if (first.priority != current.priority || first.isDefault != current.isDefault) {
                do {
                    --resolveInfoCount;
                    resolveInfos.remove(i);
                } while (i < resolveInfoCount);
                break;
            }
        }
        
        List<ResolveItem> resolveItems = new ArrayList<ResolveItem>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            ResolveItem item = new ResolveItem();
            item.info = resolveInfo;
            item.label = resolveInfo.loadLabel(pm);

            resolveItems.add(item);
            
            // Each new item is compared with every item added so far. Equal labels get each
            // application's label as a description, and if those also match, both fall back to
            // package names. For example, two identically labelled entries from apps Mail and
            // Notes become Mail and Notes.
            for (ResolveItem otherItem : resolveItems) {
                if (otherItem != item && TextUtils.equals(item.label, otherItem.label)) {
                    item.description = item.info.activityInfo.applicationInfo.loadLabel(pm);
                    if (otherItem.description == null)
                        otherItem.description = otherItem.info.activityInfo.applicationInfo.loadLabel(pm);
                    if (TextUtils.equals(item.description, otherItem.description)) {
                        item.description = item.info.activityInfo.packageName;
                        otherItem.description = otherItem.info.activityInfo.packageName;
                    }
                }
            }
        }
        
        Collections.sort(resolveItems, new ResolveItemComparator());
        
        setListAdapter(new ResolveListAdapter(this, resolveItems));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ResolveItem item = (ResolveItem)getListAdapter().getItem(position);
        ActivityInfo activity = item.info.activityInfo;
        launchComponent(new ComponentName(activity.applicationInfo.packageName, activity.name));
    }
}
