/*
 * Status list for a spinner whose rows each hold a statusColor view, colored by position in both
 * the closed view and the drop-down. Position 0 uses the online drawable, 1 ocupado, 2 ausente and
 * 3 invisivel, so the strings passed in must follow that order. The constructor also stores the
 * exibirInicio flag it is given.
 */
package com.elnerel.emoji.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnerel.emoji.R;

public class StatusAdapter extends ArrayAdapter<String>
{
    public boolean exibirInicio;

    public StatusAdapter(boolean  exibirInicio,@NonNull Context context, int resource, int textViewResourceId, @NonNull String[] objects)
    {
        super(context, resource, textViewResourceId, objects);
        this.exibirInicio= exibirInicio;

    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {

        // super reuses convertView and fills in the text. Positions past 3 get no new background,
        // so a reused view keeps its old color.
        View v = super.getDropDownView(position, convertView, parent);
        View vv = v.findViewById(R.id.statusColor);


            switch (position)
            {
            case 0: vv.setBackgroundResource(R.drawable.online);break;
            case 1:vv.setBackgroundResource(R.drawable.ocupado);break;

            case 2: vv.setBackgroundResource(R.drawable.ausente);break;

            case 3: vv.setBackgroundResource(R.drawable.invisivel);break;
            }

        return v;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // Uses the same mapping as the drop-down, so the closed spinner shows the color of the
        // selected status.
        View v = super.getView(position, convertView, parent);
        View vv  = v.findViewById(R.id.statusColor);
        switch (position)
        {
            case 0: vv.setBackgroundResource(R.drawable.online);break;
            case 1:vv.setBackgroundResource(R.drawable.ocupado);break;

            case 2: vv.setBackgroundResource(R.drawable.ausente);break;

            case 3: vv.setBackgroundResource(R.drawable.invisivel);break;
        }
        return v;
    }


}
