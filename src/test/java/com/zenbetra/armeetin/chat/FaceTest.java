/*
 * Exercises the chat's face panel: static faces inserted and deleted at the cursor, their codes
 * sent and received, a received unknown code turned into a word, the panel restored after
 * recreation and a grid cell redrawn when reused. Each face takes one character in the input box
 * and is expanded to its code by getInputText.
 */
package com.zenbetra.armeetin.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.armeetin.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The face panel puts static faces into the input box and takes them out; faces in text both ways. */
public class FaceTest extends ChatTestBase {

	@Test
	public void facesGoInAtTheCursorComeOutWithDeleteAndAreSentAndShownInTextOrder() throws Exception {
		connect("Ann");
		Peer bob = new Peer("Bob");
		final SingleChatActivity chat = openChat(bob.user);
		EditText input = (EditText) chat.findViewById(R.id.inputEditText);
		chat.findViewById(R.id.faceButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, chat.findViewById(android.R.id.tabhost).getVisibility());
		GridView faces = faceGrid(chat, "default");
		assertEquals(21, faces.getAdapter().getCount()); // 20 faces and delete

		input.setText("hi");
		input.setSelection(2);
		// Trace: face 1 at the end gives hi then face 1; at cursor 0 face 2 goes first and face 3
		// after it, and delete removes face 3, leaving face 2, h, i, face 1, four characters.
		faces.performItemClick(null, 1, 0);
		input.setSelection(0);
		faces.performItemClick(null, 2, 0);
		faces.performItemClick(null, 3, 0);
		faces.performItemClick(null, 20, 0); // delete: the face before the cursor
		assertEquals(4, input.length());
		assertEquals("\\::a2]hi\\::a1]", chat.getInputText());
		chat.findViewById(R.id.sendMessage).performClick();
		// The peer receives the expanded codes in the same order as the box shows them.
		assertEquals("\\::a2]hi\\::a1]", bob.receive().get(0).getAsJsonObject().get("body").getAsString());

		// a face the app has no picture of becomes a word; the faces after it keep their places
		bob.say(me, "x\\\\::a999]y\\\\::a3]");
		waitFor(() -> shown(chat).size() == 2);
		// A row built with no view to reuse, so its text is what the adapter renders now.
		View row = chat.getAdapter().getView(chat.getAdapter().getCount() - 1, null, chat.getPullToRefreshListView().getRefreshableView());
		Spanned text = (Spanned) ((TextView) row.findViewById(R.id.messageView)).getText();
		ImageSpan face = text.getSpans(0, text.length(), ImageSpan.class)[0];
		assertEquals("x[表情]y\\::a3]", text.toString());
		// Only the known code carries an image span; the unknown code was replaced by plain text
		// before it, and the span still covers exactly the known code.
		assertEquals("\\::a3]", text.subSequence(text.getSpanStart(face), text.getSpanEnd(face)).toString());
	}

	@Test
	public void theFacePanelComesBackWhenTheChatIsRecreated() throws Exception {
		// Signed in but not connected: the face panel needs no server.
		me = login("Ann");
		ActivityController<SingleChatActivity_> chat = chat(user("Bob"));
		chat.get().findViewById(R.id.faceButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		chat.recreate(); // the phone is turned
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(21, faceGrid(chat.get(), "default").getAdapter().getCount());
	}

	@Test
	public void aCellTheGridHandsBackIsDrawnForItsNewPlace() throws Exception {
		me = login("Ann");
		SingleChatActivity chat = openChat(user("Bob"));
		chat.findViewById(R.id.faceButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView faces = faceGrid(chat, "default");
		// Cell 0 is handed back as the view to reuse for cell 20, the delete cell, which must show
		// the delete icon rather than face 0's picture.
		View cell = faces.getAdapter().getView(20, faces.getAdapter().getView(0, null, faces), faces);
		Drawable shown = ((ImageView) cell.findViewById(R.id.faceImage)).getDrawable();
		assertEquals(R.drawable.inputbox_delete, shadowOf(shown).getCreatedFromResId());
	}
}
