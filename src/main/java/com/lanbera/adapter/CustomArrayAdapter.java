/*
 * Spinner adapter over a raw list of speed values. The closed view and every dropdown row both
 * pass through label, which replaces the text ArrayAdapter set.
 */
package com.lanbera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Shows the speeds as "Normal" for 1 and "1.5x" for the others.
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {
    private final List items;

    @SuppressWarnings("unchecked")
    public CustomArrayAdapter(Context context, int resource, List items) {
        super(context, resource, items);
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return label((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return label((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    private TextView label(TextView view, int position) {
        Object item = items.get(position);
        // Equality is tested against the Float 1f, so only a Float item can match; anything else
        // is printed with "x" appended, so 1.5f shows "1.5x" and an Integer 2 shows "2x".
        view.setText(item.equals(1f) ? "Normal" : item + "x");
        return view;
    }
}
