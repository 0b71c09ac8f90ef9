/*
 * Builds a TextInput from the application context and an empty Robolectric attribute set. It
 * checks the label and value views, the input type the inner EditText falls back to without
 * attributes, and that disabling and then enabling the view restores that input type.
 */
package net.syronix.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import net.syronix.metatrader4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Plain Application until MT4Application is in the build.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextInputTest {

  /**
   * Returns a fresh view on each call with no attributes, so every test starts from TextInput's
   * defaults.
   */
  private TextInput input() {
    return new TextInput(RuntimeEnvironment.getApplication(),
        Robolectric.buildAttributeSet().build());
  }

  @Test
  public void showsItsLabelAndValueFromTheLayout() {
    TextInput input = input();
    input.setLeftHint("Login");
    input.setText("12345");

    // The label is read from the hint view inside the layout, while the value comes through
    // TextInput's own getText.
    assertEquals("Login", ((TextView) input.findViewById(R.id.hint)).getText().toString());
    assertEquals("12345", input.getText().toString());
  }

  @Test
  public void aFieldWithoutAnInputTypeAttributeStillTakesText() {
    EditText value = input().findViewById(R.id.value);
    // TYPE_NULL would leave the field refusing typed text, so an empty attribute set must not end
    // there.
    assertNotEquals(InputType.TYPE_NULL, value.getInputType());
  }

  @Test
  public void enablingAgainRestoresTheLastInputType() {
    TextInput input = input();
    EditText value = input.findViewById(R.id.value);
    input.setInputType(InputType.TYPE_CLASS_NUMBER);

    // While disabled the inner field reports TYPE_NULL, so the earlier type has to be kept
    // elsewhere for the next enable.
    input.setEnabled(false);
    assertEquals(InputType.TYPE_NULL, value.getInputType());

    input.setEnabled(true);
    assertEquals(InputType.TYPE_CLASS_NUMBER, value.getInputType());
  }
}
