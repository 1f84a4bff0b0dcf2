/*
 * Binds and releases the six views of the product-history ViewHolder: four AppCompat text and
 * image views plus two Material Chips. The constructor resolves each by id and casts it to the
 * field's type, throwing if a view is missing or of another type. unbind checks and then drops
 * target before nulling the fields, so it can run only once per binding.
 */
package br.com.evvania.adapters;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import br.com.evvania.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.chip.Chip;

public class ActConsultaHistoricoProdutosAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ActConsultaHistoricoProdutosAdapter.ViewHolder target;

  public ActConsultaHistoricoProdutosAdapter$ViewHolder_ViewBinding(
      ActConsultaHistoricoProdutosAdapter.ViewHolder target, View source) {
    this.target = target;

    // The description string passed with each lookup names the field in any exception thrown,
    // which points to the id the row layout lacks.
    target.txtTag = Utils.findRequiredViewAsType(source, R.id.txtTag, "field 'txtTag'", AppCompatTextView.class);
    // This uses the br.com.evvania.financemobile R id, matching the ViewHolder's annotation.
    target.txtRazaoSocial = Utils.findRequiredViewAsType(source, br.com.evvania.financemobile.R.id.txtRazaoSocial, "field 'txtRazaoSocial'", AppCompatTextView.class);
    target.chipEmail = Utils.findRequiredViewAsType(source, R.id.chipEmail, "field 'chipEmail'", Chip.class);
    target.txtLocalizacao = Utils.findRequiredViewAsType(source, R.id.txtLocalizacao, "field 'txtLocalizacao'", AppCompatTextView.class);
    target.chipSituacao = Utils.findRequiredViewAsType(source, R.id.chipSituacao, "field 'chipSituacao'", Chip.class);
    target.imgViewOptions = Utils.findRequiredViewAsType(source, R.id.imgViewOptions, "field 'imgViewOptions'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActConsultaHistoricoProdutosAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTag = null;
    target.txtRazaoSocial = null;
    target.chipEmail = null;
    target.txtLocalizacao = null;
    target.chipSituacao = null;
    target.imgViewOptions = null;
  }
}
