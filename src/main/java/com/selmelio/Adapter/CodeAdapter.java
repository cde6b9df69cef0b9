/*
 * Binds Code items to rows that show the code text and a used or unused label. Recycled row views
 * are reused through a ViewHolder stored in the view's tag.
 */
package com.selmelio.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selmelio.Model.Code;
import com.selmelio.R;

import java.util.List;

public class CodeAdapter extends ArrayAdapter<Code> {

    private int resourceId;

    public CodeAdapter(Context context, int resources, List<Code> objects){
        super(context,resources,objects);
        resourceId = resources;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Code code = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A row is inflated only when there is no view to recycle. Recycled rows carry their
        // ViewHolder in the tag, so findViewById runs only once per row view.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId,null);
            viewHolder = new ViewHolder();
            viewHolder.codeTxt = (TextView) view.findViewById(R.id.code_txt);
            viewHolder.stateTxt = (TextView) view.findViewById(R.id.code_state_txt);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.codeTxt.setText(code.getCode());
        // State "1" shows 已使用 and "0" shows 未使用. The constant is compared first, so a null state
        // does not throw.
        if ("1".equals(code.getState())){
            viewHolder.stateTxt.setText("已使用");
        }else if ("0".equals(code.getState())){
            viewHolder.stateTxt.setText("未使用");
        }
        return view;
    }

    class ViewHolder{
        TextView codeTxt;
        TextView stateTxt;
    }
}
