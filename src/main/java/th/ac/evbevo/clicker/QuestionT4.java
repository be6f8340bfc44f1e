package th.ac.evbevo.clicker;

/**
 * Type 4 questions are answered as type 0: one button per choice line.
 */
public class QuestionT4 extends QuestionT0 {}
