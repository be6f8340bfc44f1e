/*
 * Fills each row of a bookmark list with a session's title, description and student name, and
 * picks the row's command icon from the owning BookmarkActivity's current mode. Rows are reused
 * through convertView whenever the list supplies one.
 */
package th.ac.evbevo.clicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import th.ac.evbevo.clicker.helper.Session;

public class SessionAdapter extends ArrayAdapter<Session> {

    int layoutResourceId;
    BookmarkActivity activity;

    public SessionAdapter(Context context, int resource, ArrayList<Session> objects) {
        super(context, resource, objects);

        // The context must be a BookmarkActivity; any other context fails this cast when the
        // adapter is built.
        this.activity = (BookmarkActivity)context;
        this.layoutResourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // Inflates only when no recycled row is given; a reused row has the same view ids, so the
        // lookups below work either way.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // parent supplies layout params, but attachToRoot is false because the list adds the
            // row itself.
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        TextView title = (TextView)row.findViewById(R.id.bookmarkTitle);
        TextView description = (TextView)row.findViewById(R.id.bookmarkDescription);
        TextView studentInfo = (TextView)row.findViewById(R.id.bookmarkStudentInfo);
        ImageView imageCommand = (ImageView)row.findViewById(R.id.bookmarkCommand);

        Session session = getItem(position);

        title.setText(session.title);
        description.setText(session.description);
        studentInfo.setText(session.studentname);
        
        // Mode 0 shows a "next" arrow, any other mode a remove icon
        if(activity.getMode()==0){
            imageCommand.setImageResource(R.drawable.ic_action_next_item);
        }
        else{
            imageCommand.setImageResource(R.drawable.ic_action_remove);
        }

        return row;
    }
}
