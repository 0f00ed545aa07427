/*
 * Backs the announcement title list: each row is a button showing one title. Clicking it writes
 * the matching content into a shared TextView and moves the selected background to that row.
 * getView tags each button with its row position and registers the adapter as its listener, so
 * onClick can look the position back up. Highlighting only touches rows that currently have a
 * child view in the ListView.
 */
package com.caltanix.mosdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: listview适配器，实现判断点击了哪个item，点击之后公告出现变化
 */

public  class DLAnnouncementListViewAdapter extends BaseAdapter implements View.OnClickListener {

    private List<Button> buttons = new ArrayList<Button>();
    private List<String> titles;                                                                                    //标题
    private List<String> contents;                                                                                  //内容列表
    private Context context;                                                                                       //上下文
    private TextView textView;                                                                                      //被显示的文本
    private Button lastSelectButton;                                                                               //最新选择的button
    private ListView dllistView;                                                                                    //针对当前listview适配

    private Button selectButton;

    /**
     * titles and contents are parallel lists: the content at index i belongs to title i. The
     * clicked row's content is written into textView.
     */
    public DLAnnouncementListViewAdapter(Context context, ListView listView, TextView textView, List<String> titles, List<String> contents) {
        super();
        this.context = context;
        this.textView = textView;


        this.titles = titles;
        this.contents = contents;
        this.dllistView = listView;
    }

    @Override
    public int getCount() {
        // A null titles list gives an empty list.
        return titles == null ? 0 : titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles == null ? null : titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Falls back to the parent's context when the constructor was given none.
        if (context == null) {
            context = parent.getContext();
        }
        View itemView;
        if (convertView == null) {
            // Inflating with a null root means the cell root's layout_ attributes are not resolved
            // against the ListView.
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mosdk_announcement_content_listview_cell, null);
        } else {
            itemView = convertView;
        }

        /**
         * 绑定数据
         *
         * @param itemText  可用来显示每隔一个item的文本内容
         * @param position  每一行代表array中的哪一个
         */
        String itemText = titles.get(position);
        Button itemButton = (Button) itemView.findViewById(R.id.announcement_content_button_id);
        itemButton.setText(itemText);
        // The position is stored under a resource-id key so onClick can recover which row was
        // pressed, and it is rewritten each time a recycled view is bound to a new position.
        itemButton.setTag(R.id.mosdk_announcement_content_listview_cell_button_id, position);
        itemButton.setOnClickListener(this);
        // Row 0 starts selected, matching the dialog, which shows the first content when it opens.
        if (position == 0) {
            lastSelectButton = itemButton;
            itemButton.setBackgroundResource(R.drawable.mosdk_announcement_form_content_selected_item_bg);
        }

        buttons.add(position, itemButton);
        return itemView;
    }

    /**
     * 处理各种事件
     */
    @Override
    public void onClick(View view) {
        if (textView == null) {
            return;
        }
        /**
         * 1.获取点击按钮的TAG
         * 2.根据TAG获取点击的是哪一行
         * 3.显示这个文本
         * 4.如果这不是上一个点击的，则更换背景颜色，并将上一个点击的背景颜色替换
         */
        if (view.getId() == R.id.announcement_content_button_id) {
            //向TextView压入字符串数据
            int i = Integer.parseInt(view.getTag(R.id.mosdk_announcement_content_listview_cell_button_id).toString());//通过不同的id画面区分
            String itemcontent = (contents == null) ? null : contents.get(i);
            // A null contents list passes null, which clears the text.
            textView.setText(itemcontent);

            //更改背景颜色
            userSelectItem(i);
        }

    }

    //将每个点击的button响应
    private void userSelectItem(int i) {
        // Walks the attached child views. The child showing position i gets the selected background
        // and every other attached child gets the normal one.
        int len = contents.size();
        int j;
        for (j = 0; j < len; j++) {
            // Converts adapter position j to a child index. With first visible position 3, j = 5
            // maps to child 2, and j = 1 maps to -2, for which getChildAt returns null.
            View child = dllistView.getChildAt(j - dllistView.getFirstVisiblePosition());
            // only visible rows have a child view
            if (child == null) {
                continue;
            }
            Button itemButton = (Button) child.findViewById(R.id.announcement_content_button_id);
            // Only the clicked row gets the selected background, so the initial highlight on row 0
            // is cleared when another row is picked, as long as row 0 is on screen.
            if (j == i) {
                itemButton.setBackgroundResource(R.drawable.mosdk_announcement_form_content_selected_item_bg);
            }else{
                itemButton.setBackgroundResource(R.drawable.mosdk_announcement_form_content_normal_item_bg);
            }

        }


    }

}
