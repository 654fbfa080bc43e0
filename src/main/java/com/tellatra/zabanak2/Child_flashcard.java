/*
 * Plain data holder for a flashcard entry; selectRow starts at -1 and flashcardLengh at 0.
 */
package com.tellatra.zabanak2;

public class Child_flashcard {
    public String name;
    public int id,
            idChild;
    public int countTrue,
            countFalse;
    public float avg;
    public User_Flash user_flash;

    public int selectRow = -1,
            flashcardLengh = 0;

}
