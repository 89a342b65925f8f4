/*
 * Feeds an expandable list with exactly one group of scan items. Each row's check box writes
 * straight into its ScanItem's checked flag. The group row shows the total size of the checked
 * items and one check box that sets them all. Callers fill group.items through getScanGroup,
 * because the adapter never adds items itself. Every change to a check mark calls
 * notifyDataSetChanged, so the header recomputes its size and checked state on the next draw.
 */
package com.obrilia.kakaclean.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.kakaclean.model.ScanGroup;
import com.obrilia.kakaclean.model.ScanItem;

import ir.rayanteam.behenesaz.R;

/**
 * The running apps as one group, with a row per app whose check box is bound to its checked flag.
 */
public class ProcessListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Created here and handed out by reference, so items added through getScanGroup appear after
     * the next notifyDataSetChanged.
     */
    private ScanGroup group = new ScanGroup();

    public ProcessListAdapter(Context context) {
        this.context = context;
        group.title = "برنامه های در حال اجرا";
    }

    public ScanGroup getScanGroup() {
        return group;
    }

    /**
     * Also called from the header's check box, and redraws all rows so every child box follows the
     * new state.
     */
    public void setAllChecked(boolean checked) {
        for (ScanItem item : group.items) {
            item.checked = checked;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // The count is always one regardless of position, so getGroup and getChildrenCount ignore
        // their position argument.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return group.items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return group.items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are list positions, which shift when items are added or removed, so they are
        // declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_group, parent, false);
        }
        long checkedSize = 0;
        // An empty group starts unchecked, because the &= over no items would otherwise leave it
        // true.
        boolean allChecked = !group.items.isEmpty();
        for (ScanItem item : group.items) {
            // For example, checked items of 2 MB and 3 MB plus an unchecked 5 MB item show 5 MB,
            // and the header box stays unchecked.
            if (item.checked) checkedSize += item.size;
            allChecked &= item.checked;
        }
        ((ImageView) convertView.findViewById(R.id.img)).setImageResource(R.mipmap.ic_launcher);
        ((TextView) convertView.findViewById(R.id.txt)).setText(group.title);
        ((TextView) convertView.findViewById(R.id.tv_selected_size)).setText(Formatter.formatFileSize(context, checkedSize));
        CheckBox checkBox = convertView.findViewById(R.id.checkbox);
        // The listener is detached first so that setChecked below does not fire the old listener
        // and overwrite every row through setAllChecked.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(allChecked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A tap on the header sets every row to the header's new state.
                setAllChecked(b);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_item, parent, false);
        }
        final ScanItem item = group.items.get(childPosition);
        ((ImageView) convertView.findViewById(R.id.img)).setImageDrawable(item.icon);
        ((TextView) convertView.findViewById(R.id.junk_title)).setText(item.label);
        ((TextView) convertView.findViewById(R.id.tv_junk_size)).setText(Formatter.formatFileSize(context, item.size));
        CheckBox checkBox = convertView.findViewById(R.id.checkbox);
        // a recycled row still carries the listener of its previous item
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                item.checked = b;
                // Redrawing makes the header's checked size and all-checked box follow this row.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
