/*
 * Serializable question record; choiceList splits choice on newlines, so "A\nB" gives [A, B] and
 * an empty choice gives one empty string.
 */
package th.ac.evbevo.clicker.helper;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {
  private static final long serialVersionUID = 1L;
  public long questionid;
  public int qtype;
  public String question;
  public String choice;
  
  public Question() {
	  questionid = 0;
	  qtype = 0;
	  question = "";
	  choice = "";
  }
  public ArrayList<String> choiceList() {
	ArrayList<String> list = new ArrayList<String>();
	for(String item:choice.split("\n")) {
		list.add(item);
	}
	return list;
  }
}
