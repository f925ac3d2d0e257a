/*
 * Declares an empty AppCompatActivity subclass that other screens can start by class.
 */
package dordelin.alldict.com.base.ui.activity;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity {
}
