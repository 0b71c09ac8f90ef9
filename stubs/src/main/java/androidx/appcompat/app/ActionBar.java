// Stands in for androidx.appcompat.app.ActionBar (AppCompat).
package androidx.appcompat.app;

public abstract class ActionBar {

    public abstract void show();

    public abstract void hide();
}
