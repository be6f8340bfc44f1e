/*
 * Plain serializable session record; QuestionHelper reads isBookmark and clears it after one poll.
 */
package th.ac.evbevo.clicker.helper;

import java.io.Serializable;

public class Session implements Serializable {
  private static final long serialVersionUID = 1L;
  public String sessionid;
  public String courseid;
  public String studentid;
  public String studentname;
  public String title;
  public String description;
  public boolean isBookmark;
}
