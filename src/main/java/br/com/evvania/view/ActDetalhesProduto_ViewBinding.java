/*
 * Attaches ActDetalhesProduto's toolbar field to the toolbar view, searching the activity window's
 * decor view by default. unbind nulls the field and throws IllegalStateException if called again.
 */
package br.com.evvania.view;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import br.com.evvania.financemobile.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActDetalhesProduto_ViewBinding implements Unbinder {
    private ActDetalhesProduto target;

    public ActDetalhesProduto_ViewBinding(ActDetalhesProduto target) {
        this(target, target.getWindow().getDecorView());
    }

    public ActDetalhesProduto_ViewBinding(ActDetalhesProduto target, View source) {
        this.target = target;

        // R here is the financemobile R, the same class the @BindView id uses.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        ActDetalhesProduto target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
    }
}
