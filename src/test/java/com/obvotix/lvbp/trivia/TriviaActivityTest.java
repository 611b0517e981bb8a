/*
 * Plays the trivia screen. It waits for a question and checks that answering stays disabled until
 * an option is checked. Since the right option is not known in advance, it first forces a wrong
 * answer, reads the right text from the toast, finds the radio button with that text and answers
 * again. Finally it switches to level 3, taps search and expects a known question, with answering
 * disabled again.
 */
package com.obvotix.lvbp.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvotix.lvbp.LeagueTest;
import com.obvotix.lvbp.R;

import org.junit.Test;

public class TriviaActivityTest extends LeagueTest {

    /**
     * Prefix of the wrong-answer toast. The text after it is the label of the right option.
     */
    private static final String WRONG = "Incorrecto. La respuesta correcta es: ";

    @Test
    public void answersAQuestionOfTheChosenLevelRightAndWrong() {
        startApp();
        TriviaActivity trivia = open(TriviaActivity.class);
        TextView pregunta = trivia.findViewById(R.id.TextPregunta);
        Button responder = trivia.findViewById(R.id.BtnResponder);
        assertEquals("Responder", responder.getText().toString());
        assertEquals(3, ((Spinner) trivia.findViewById(R.id.SpinnerNivel)).getCount());
        waitUntil("a question", () -> pregunta.getText().length() > 0);
        assertFalse(responder.isEnabled());

        RadioButton[] options = {trivia.findViewById(R.id.RadioRespuesta1), trivia.findViewById(R.id.RadioRespuesta2)};
        options[0].setChecked(true);
        assertTrue(responder.isEnabled());
        responder.performClick();
        // If option 1 was right, option 2 is checked and submitted, so the next assertion sees a
        // wrong answer unless both options are right.
        if ("Muy Bien".equals(toast())) {
            options[1].setChecked(true);
            responder.performClick();
        }
        assertTrue(toast(), toast().startsWith(WRONG));
        String right = toast().substring(WRONG.length());
        RadioButton rightOption = null;
        // Scans all four options. If none matches the toast text, rightOption stays null and the
        // line after the loop throws.
        for (int id : new int[] {R.id.RadioRespuesta1, R.id.RadioRespuesta2, R.id.RadioRespuesta3, R.id.RadioRespuesta4}) {
            RadioButton option = trivia.findViewById(id);
            if (option.getText().toString().equals(right)) {
                rightOption = option;
            }
        }
        rightOption.setChecked(true);
        responder.performClick();
        assertEquals("Muy Bien", toast());

        ((Spinner) trivia.findViewById(R.id.SpinnerNivel)).setSelection(2);
        // The condition is already true, so this does not wait on the spinner's state.
        waitUntil("the level", () -> true);
        trivia.findViewById(R.id.ibBusca).performClick();
        // Answering is disabled right after search, before the level-3 question that the next line
        // waits for.
        assertFalse(responder.isEnabled());
        waitUntil("a question of level 3", () -> "¿Cómo se calcula la efectividad de un lanzador?".equals(pregunta.getText().toString()));
    }
}
