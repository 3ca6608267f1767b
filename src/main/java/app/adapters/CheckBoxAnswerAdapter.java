package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdenor.xnapppresales.forms.SurveyV2;
import com.evdenor.xnappsales.ulth.R;

import java.util.ArrayList;

/**
 * Multiple-choice answers of a survey question: one check box per option, checked when the option
 * is in the selected list.
 */
public class CheckBoxAnswerAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<SurveyV2.SurveyAnswerOption> selected;
    public ArrayList<SurveyV2.SurveyAnswerOption> answers;

    public CheckBoxAnswerAdapter(Context context, ArrayList<SurveyV2.SurveyAnswerOption> selected,
                                 ArrayList<SurveyV2.SurveyAnswerOption> answers) {
        this.context = context;
        this.selected = selected;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.survey_answer_checkbox_row, parent, false);
        SurveyV2.SurveyAnswerOption answer = answers.get(position);
        ((TextView) convertView.findViewById(R.id.tvAnswerTitle)).setText(answer.getTitle());
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cbSelection);
        checkBox.setChecked(selected.contains(answer));
        return convertView;
    }
}
