/*
 * Receives each question that QuestionHelper's polling reports as changed.
 */
package th.ac.evbevo.clicker.helper;

public interface OnQuestionChange {
	public void onQuestionChange(Question question);

}
