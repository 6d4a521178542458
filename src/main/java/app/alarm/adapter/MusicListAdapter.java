/*
 * Shows a list of ToneEntry titles, each with a radio button that is checked only on the row whose
 * position equals the static ActivityListaMusicas.selectedIndex. Items and count come straight
 * from the musics list. getView inflates new rows and caches the title and radio views in a
 * ViewHolder tag, which recycled rows reuse.
 */
package app.alarm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrobex.alarmclock.R;
import com.cyrobex.alarmclock.activity.ActivityListaMusicas;

import app.alarm.model.ToneEntry;

import java.util.List;

/**
 * Classe responsável por exibir a lista de músicas disponíveis
 */

public class MusicListAdapter extends ArrayAdapter<ToneEntry> {
    /**
     * The same list given to super. getItem, getCount and getView read it directly.
     */
    public final List<ToneEntry> musics;


    public MusicListAdapter(Activity activity, int resourceId, List<ToneEntry> mMusicList) {
        super(activity, resourceId, mMusicList);
        this.musics=mMusicList;
    }

    @Override
    public ToneEntry getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow list order.
        return position;
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    /**
     * Shows each tone's title. The radio button marks ActivityListaMusicas.selectedIndex.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ToneEntry toneEntry = musics.get(position);

        View view = null;

            // Fresh and recycled rows alike are checked only at selectedIndex.
            if (convertView == null) {
                // inflate the item layout
                LayoutInflater inflater = LayoutInflater.from(getContext());
                view = inflater.inflate(R.layout.layout_itens_musicas, parent, false);
                ((TextView)view.findViewById(R.id.txt_titulo_musica)).setText(toneEntry.title);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView)view.findViewById(R.id.txt_titulo_musica);
                viewHolder.radio = (RadioButton)view.findViewById(R.id.radioButton);
                // selectedIndex is read on every bind, so a change to it shows on rows only as
                // they are next bound.
                viewHolder.radio.setChecked(ActivityListaMusicas.selectedIndex == position);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                // Recycled rows are expected to carry the ViewHolder set when they were inflated;
                // a view without that tag fails this cast.
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                if (ActivityListaMusicas.selectedIndex == position)  viewHolder.radio.setChecked(true);
                else viewHolder.radio.setChecked(false);
                viewHolder.title.setText(toneEntry.title);
                view.setTag(viewHolder);
            }
        return view;
    }

        /**
         * Caches a row's radio button and title so a recycled row skips findViewById.
         */
        public static class ViewHolder
        {
            public RadioButton radio;
            public TextView title;
        }

}
