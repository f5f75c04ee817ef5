/*
 * Shows one schedule block: inflation and ButterKnife binding set up the title and content views,
 * and bind fills them from a Schedule.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Schedule;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;

public class CenterSchedulesItemView extends LinearLayout implements GenericListElementView<Schedule>{

    @BindView(R.id.center_schedules_title)
    TextView title;

    @BindView(R.id.center_schedules_content)
    TextView schedule;

    public CenterSchedulesItemView(Context context) {
        super(context);

        View itemView = inflate(context, R.layout.cell_center_schedules, this);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(Schedule sched, int position, int selectedPosition) {
        title.setText(sched.getTitle());

        String totalSched = "";
        // Each detail line is followed by a newline, so ["A","B"] becomes "A\nB\n" with a trailing
        // break, and an empty list gives an empty string.
        for(String details : sched.getScheduleDetails()){
            totalSched += details + "\n";
        }
        schedule.setText(totalSched);
    }
}
