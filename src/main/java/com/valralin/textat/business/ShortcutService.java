/*
 * Publishes launcher shortcuts for the entries with the most messages.
 * createQuickYourAccessShortcut sorts a copy of the list by total message count and builds one
 * shortcut for each of the top four. It then replaces all existing dynamic shortcuts with the new
 * set.
 */
package com.valralin.textat.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.valralin.textat.controller.SplashActivity;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.Your;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShortcutService {

    public static void removeAllQuickYourAccessShortcut(final Context context) {

        ShortcutManagerCompat.removeAllDynamicShortcuts(context);
    }

    public static void createQuickYourAccessShortcut(final Context context, List<Your> yourList) {

        // Sorting a copy leaves the caller's list in its original order.
        List<Your> yourSortedList = new ArrayList<>(yourList);
        List<ShortcutInfoCompat> shortcuts = new ArrayList<>();

        Collections.sort(yourSortedList, new ShortcutComparator());

        // A list with fewer than four entries gives that many shortcuts; an empty list only clears
        // the existing ones.
        for(int i=0; i<Math.min(yourSortedList.size(), 4); i++) {
            Your your = yourSortedList.get(i);
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setAction("FROM_DYNAMIC_SHORTCUT");
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // SplashActivity receives the id under your_id with the action FROM_DYNAMIC_SHORTCUT.
            // getAvatar() indexes the male or female avatar array, so it must be within that
            // array's range.
            intent.putExtra("your_id", your.getId());
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "your_shortcut_" + your.getId())
                    .setShortLabel(your.getNickname())
                    .setIcon(IconCompat.createFromIcon(context, Icon.createWithResource(context, (your.getSex() == Your.Sex.MALE) ? TextAtConst.avatarMaleImg[your.getAvatar()] : TextAtConst.avatarFemaleImg[your.getAvatar()])))
                    .setIntent(intent)
                    .build();
            shortcuts.add(shortcut);
        }

        // Removing first means only the new set remains afterwards.
        removeAllQuickYourAccessShortcut(context);

        ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts);
    }

    private static class ShortcutComparator implements Comparator<Your> {

        @Override
        public int compare(Your first, Your second) {
            Integer firstMessageCount = first.getUserMessageCount() + first.getYourMessageCount();
            Integer secondMessageCount = second.getUserMessageCount() + second.getYourMessageCount();
            // Comparing second to first sorts in descending order: totals of 10 and 3 put the
            // entry with 10 first.
            return secondMessageCount.compareTo(firstMessageCount);
        }
    }
}
