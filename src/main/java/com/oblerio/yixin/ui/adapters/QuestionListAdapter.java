/*
 * Lists YugeQuestion items, each showing its title and, when a best answer exists, the answerer's
 * name and role, the answer count and the answer text. Without a best answer, the answer box is
 * hidden and a prompt to answer is shown instead. The adapter works on the list passed to the
 * constructor, and setData changes that same list in place.
 */
package com.oblerio.yixin.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oblerio.yixin.core.model.YugeAnswer;
import com.oblerio.yixin.core.model.YugeQuestion;
import com.oblerio.yixinhealthy.R;

import java.util.HashMap;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
    
    private Context context;
    private List<YugeQuestion> dataList;
    /**
     * Maps role codes "1", "2" and "3" to display labels for doctor, dietitian and nurse; any
     * other code gives null from the lookup.
     */
    private HashMap<String, String> answerUserRoleMap = new HashMap<String, String>();
    private final String doctorFormat;
    private final String restAnswerCount;
    
    public QuestionListAdapter(Context context, List<YugeQuestion> dataList) {
        this.context = context;
        this.dataList = dataList;
        // Both format strings are read once here rather than on every bind.
        doctorFormat = context.getString(R.string.latest_answer_doctor_2text);
        restAnswerCount = context.getString(R.string.rest_answer_count);
        answerUserRoleMap.put("1", "医生");
        answerUserRoleMap.put("2", "营养师");
        answerUserRoleMap.put("3", "护师");
    }
    
    /**
     * This only changes the list; the caller must call notifyDataSetChanged for the view to show
     * the change. Because the constructor's list is held by reference, the caller's own list is
     * modified too.
     */
    public void setData(List<YugeQuestion> dataList, boolean isAppend) {
        //isAppend 追加到末尾
        if (isAppend) {
            this.dataList.addAll(dataList);
        } else {
            //重新加载
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_question_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.question_title);
            viewHolder.latestAnswerBox = (FrameLayout) convertView.findViewById(R.id.latest_answer_box);
            viewHolder.latestAnswer = (TextView) convertView.findViewById(R.id.latest_answer);
            viewHolder.doctor = (TextView) convertView.findViewById(R.id.doctor_name);
            viewHolder.restAnswerCount = (TextView) convertView.findViewById(R.id.rest_count);
            // The layout's original colours are saved once per row. An answered row can then
            // restore them after the same recycled view was recoloured for an unanswered question.
            viewHolder.restAnswerCountColors = viewHolder.restAnswerCount.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        YugeQuestion question = (YugeQuestion) getItem(position);
        viewHolder.title.setText(question.getTitle());
        YugeAnswer answer = question.getBestAnswer();
        if(answer != null) {
            viewHolder.latestAnswerBox.setVisibility(View.VISIBLE);
            viewHolder.doctor.setText(
                String.format(doctorFormat, answer.getAnswerUserName(), 
                        answer.getAnswerUserRole() != null ? answerUserRoleMap.get(answer.getAnswerUserRole()) : ""));
            // The count is formatted into a string resource and parsed as HTML, so markup in the
            // resource styles the number.
            viewHolder.restAnswerCount.setText(Html.fromHtml(String.format(restAnswerCount, question.getAnswerCount())));
            viewHolder.restAnswerCount.setTextColor(viewHolder.restAnswerCountColors);
            // Six leading spaces are added to the trimmed answer, so leading whitespace in the
            // content does not change that indent.
            viewHolder.latestAnswer.setText("      " + answer.getContent().trim());
        } else {
            viewHolder.latestAnswerBox.setVisibility(View.GONE);
            viewHolder.doctor.setText(R.string.no_best_answer);
            viewHolder.restAnswerCount.setText(R.string.i_want_to_answer);
            // This colour replaces the saved ColorStateList until the row is bound to an answered
            // question again.
            viewHolder.restAnswerCount.setTextColor(context.getResources().getColor(R.color.i_answer)); 
        }
        return convertView;
    }
    
    /**
     * Caches the row's views together with the count view's original colours so they survive
     * recycling.
     */
    final class ViewHolder {
        TextView title;
        FrameLayout latestAnswerBox;
        TextView latestAnswer;
        TextView doctor;
        TextView restAnswerCount;
        ColorStateList restAnswerCountColors;
    }

}
