/*
 * Turns a list of challenge modes into list rows, each a single TextView showing the mode's title.
 */
package com.talvetro.gamecenter.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.service.R;

import java.util.List;

final class ChallengeModesAdapter extends DGCBaseAdapter<ChallengeMode> {
    public ChallengeModesAdapter(Profile profile,
            List<ChallengeMode> challengeModes) {
        super(profile, challengeModes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChallengeMode item = getObject(position);
        View result;
        if (null == convertView) {
            float density = Configuration.getDensity(mProfile);
            TextView textView = AbstractView.generateTextView(mProfile, -1,
                    item.title, 16, Gravity.CENTER_VERTICAL,
                    R.drawable.dgc_list_item_bg_selector, null);
            textView.setPadding((int) (10 * density), 0, 0, 0);
            result = textView;
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            result = convertView;
            ((TextView) result).setText(item.title);
        }
        return result;
    }
}
