package com.jaldevia.yundali;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevia.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): the launcher cover under Robolectric with the server replacement running;
 * waits until cover opens main, then prints what main shows. Run by name, not part of the tests:
 * mvn -q test -Dtest=Start
 */
public class Start extends AppTestCase {
	private Intent next;

	@Test
	public void start() {
		cover c = Robolectric.buildActivity(cover.class).setup().get();
		System.out.println("cover: " + ((TextView) c.findViewById(R.id.txtappname)).getText() + " "
				+ ((TextView) c.findViewById(R.id.txtappversion)).getText());
		waitFor(() -> (next = shadowOf(c).getNextStartedActivity()) != null);
		main m = Robolectric.buildActivity(main.class, next).setup().get();
		System.out.println("main opened: " + next.getComponent().getClassName());

		System.out.println("名片:");
		ExpandableListView exlist = m.findViewById(R.id.exlist);
		for (int i = 0; i < exlist.getCount(); i++) {
			View row = exlist.getAdapter().getView(i, null, exlist);
			TextView tag = row.findViewById(R.id.txttag);
			String name = ((TextView) row.findViewById(R.id.txtname)).getText().toString();
			System.out.println(tag == null ? "  [" + name + "]" : "    " + name + " (" + tag.getText() + ", vid " + row.getId() + ")");
		}
		System.out.println("商城:");
		ListView mall = m.findViewById(R.id.listView1);
		for (int i = 0; i < mall.getCount(); i++) {
			View row = mall.getAdapter().getView(i, null, mall);
			System.out.println("    " + ((TextView) row.findViewById(R.id.txtitem)).getText() + "  "
					+ ((TextView) row.findViewById(R.id.txtcontent)).getText());
		}
	}
}
