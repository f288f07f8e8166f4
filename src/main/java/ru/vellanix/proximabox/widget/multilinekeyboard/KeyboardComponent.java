/*
 * Connects a keyboard view to a new KeyboardPresenter with a fresh KeyboardLayoutFactory and
 * exposes that presenter; build is the only way to create one because the constructor is private.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

final class KeyboardComponent {

    private final KeyboardContract.Presenter presenter;

    private KeyboardComponent(KeyboardContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public KeyboardContract.Presenter getPresenter() {
        return presenter;
    }

    public static KeyboardComponent build(MultilineKeyboardView keyboardView) {
        KeyboardLayoutFactory layoutFactory = new KeyboardLayoutFactory();
        KeyboardContract.Presenter presenter = new KeyboardPresenter(keyboardView, layoutFactory);
        return new KeyboardComponent(presenter);
    }
}
