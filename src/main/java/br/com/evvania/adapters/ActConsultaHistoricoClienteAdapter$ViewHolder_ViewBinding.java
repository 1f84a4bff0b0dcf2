/*
 * Binds and releases the six TextView fields of the client-history ViewHolder. The constructor
 * resolves each field from the row view by id, and unbind later nulls the same fields, so both
 * lists must stay in step with the @BindView fields of
 * ActConsultaHistoricoClienteAdapter.ViewHolder.
 */
package br.com.evvania.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import br.com.evvania.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActConsultaHistoricoClienteAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ActConsultaHistoricoClienteAdapter.ViewHolder target;

  public ActConsultaHistoricoClienteAdapter$ViewHolder_ViewBinding(
      ActConsultaHistoricoClienteAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the row layout or the view is not a
    // TextView, so a layout edit that drops or retypes one of these views fails here, when the
    // holder is created.
    target.txtDescricao = Utils.findRequiredViewAsType(source, R.id.txtDescricao, "field 'txtDescricao'", TextView.class);
    target.txtUltimaVenda = Utils.findRequiredViewAsType(source, R.id.txtUltimaVenda, "field 'txtUltimaVenda'", TextView.class);
    target.txtPrecoMedio = Utils.findRequiredViewAsType(source, R.id.txtPrecoMedio, "field 'txtPrecoMedio'", TextView.class);
    target.txtUltimoPreco = Utils.findRequiredViewAsType(source, R.id.txtUltimoPreco, "field 'txtUltimoPreco'", TextView.class);
    target.txtQteVendida = Utils.findRequiredViewAsType(source, R.id.txtQteVendida, "field 'txtQteVendida'", TextView.class);
    target.txtTotalVendido = Utils.findRequiredViewAsType(source, R.id.txtTotalVendido, "field 'txtTotalVendido'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActConsultaHistoricoClienteAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws here, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtDescricao = null;
    target.txtUltimaVenda = null;
    target.txtPrecoMedio = null;
    target.txtUltimoPreco = null;
    target.txtQteVendida = null;
    target.txtTotalVendido = null;
  }
}
