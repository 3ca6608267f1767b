package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdenor.xnappsales.ulth.R;

/**
 * Single-choice answers of a survey question: one radio button per title, the one equal to the
 * selected response checked.
 */
public class RadioAnswerAdapter extends BaseAdapter {
    public Context context;
    public String[] titles;
    public String selectedTitle;
    public int selectedPosition = -1;

    public RadioAnswerAdapter(Context context, String[] titles, String selectedTitle) {
        this.context = context;
        this.titles = titles;
        this.selectedTitle = selectedTitle;
    }

    public void updateSelection(int position, String selectedTitle) {
        this.selectedPosition = position;
        this.selectedTitle = selectedTitle;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.survey_answer_radio_row, parent, false);
        ((TextView) convertView.findViewById(R.id.tvAnswerTitle)).setText(titles[position]);
        ((RadioButton) convertView.findViewById(R.id.radioBtn)).setChecked(
                position == selectedPosition || (selectedTitle != null && selectedTitle.equals(titles[position])));
        return convertView;
    }
}
