/*
 * Connects ActConsultaHistoricoProduto's three view fields to views in its layout and later
 * detaches them. The one-argument constructor searches the activity window's decor view. unbind
 * nulls the fields and works once per instance: a second call throws IllegalStateException.
 */
package br.com.evvania.view;

import android.view.View;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActConsultaHistoricoProduto_ViewBinding implements Unbinder {
    private ActConsultaHistoricoProduto target;

    public ActConsultaHistoricoProduto_ViewBinding(ActConsultaHistoricoProduto target) {
        this(target, target.getWindow().getDecorView());
    }

    public ActConsultaHistoricoProduto_ViewBinding(ActConsultaHistoricoProduto target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
        // another type.
        target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ActConsultaHistoricoProduto target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coordinatorLayout = null;
        target.recyclerView = null;
        target.progressBar = null;
    }
}
