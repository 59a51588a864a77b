/*
 * One page of conversations; the list starts empty and is never null.
 */
package app.core.data.model;

import java.util.ArrayList;
import java.util.List;

public class ConversationPage {
	public List<Conversation> conversations = new ArrayList<Conversation>();
}
