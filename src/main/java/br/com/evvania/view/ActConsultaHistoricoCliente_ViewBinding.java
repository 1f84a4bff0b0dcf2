/*
 * ButterKnife binding for ActConsultaHistoricoCliente. The constructor finds the coordinator
 * layout, recycler view and progress bar by id under a root view and assigns them to the activity;
 * findRequiredViewAsType fails if a view is missing or has the wrong type. unbind clears those
 * fields and may be called only once.
 */
package br.com.evvania.view;

import android.view.View;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActConsultaHistoricoCliente_ViewBinding implements Unbinder {
  private ActConsultaHistoricoCliente target;

  public ActConsultaHistoricoCliente_ViewBinding(ActConsultaHistoricoCliente target) {
    // The root defaults to the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ActConsultaHistoricoCliente_ViewBinding(ActConsultaHistoricoCliente target, View source) {
    this.target = target;

    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ActConsultaHistoricoCliente target = this.target;
    // A second call throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coordinatorLayout = null;
    target.recyclerView = null;
    target.progressBar = null;
  }
}
