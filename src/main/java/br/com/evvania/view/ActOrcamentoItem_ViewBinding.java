/*
 * Connects ActOrcamentoItem's @BindView fields to views in its layout and later clears them. The
 * one-argument constructor searches the activity window's decor view, while the two-argument one
 * searches any given root. Each lookup needs a view with that id and of the declared type, and
 * fails with a message naming the field. unbind nulls every field once.
 */
package br.com.evvania.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import br.com.evvania.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

public class ActOrcamentoItem_ViewBinding implements Unbinder {
  private ActOrcamentoItem target;

  public ActOrcamentoItem_ViewBinding(ActOrcamentoItem target) {
    // The decor view is the window's root, so it holds every view of the content layout.
    this(target, target.getWindow().getDecorView());
  }

  public ActOrcamentoItem_ViewBinding(ActOrcamentoItem target, View source) {
    this.target = target;

    target.txtProduto = Utils.findRequiredViewAsType(source, R.id.txtProduto, "field 'txtProduto'", AppCompatTextView.class);
    target.txtReferencia = Utils.findRequiredViewAsType(source, R.id.txtReferencia, "field 'txtReferencia'", AppCompatTextView.class);
    target.txtCorDoProduto = Utils.findRequiredViewAsType(source, R.id.txtCorDoProduto, "field 'txtCorDoProduto'", AppCompatTextView.class);
    target.txtEstoqueDisponivel = Utils.findRequiredViewAsType(source, R.id.txtEstoqueDisponivel, "field 'txtEstoqueDisponivel'", AppCompatTextView.class);
    target.edtTxtPrecoUnit = Utils.findRequiredViewAsType(source, R.id.edtTxtPrecoUnit, "field 'edtTxtPrecoUnit'", AppCompatEditText.class);
    target.edtTxtQuantidade = Utils.findRequiredViewAsType(source, R.id.edtTxtQuantidade, "field 'edtTxtQuantidade'", AppCompatEditText.class);
    target.edtTxtObservacoes = Utils.findRequiredViewAsType(source, R.id.edtTxtObservacoes, "field 'edtTxtObservacoes'", AppCompatEditText.class);
    target.btnSalvar = Utils.findRequiredViewAsType(source, R.id.btnSalvar, "field 'btnSalvar'", AppCompatButton.class);
    target.btnCancelar = Utils.findRequiredViewAsType(source, R.id.btnCancelar, "field 'btnCancelar'", AppCompatButton.class);
    target.edtTxtValorTotal = Utils.findRequiredViewAsType(source, R.id.edtTxtValorTotal, "field 'edtTxtValorTotal'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    ActOrcamentoItem target = this.target;
    // A second unbind throws, because the first call cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so the binding no longer holds the activity.
    this.target = null;

    // Nulling the fields lets the views be collected after the activity is destroyed.
    target.txtProduto = null;
    target.txtReferencia = null;
    target.txtCorDoProduto = null;
    target.txtEstoqueDisponivel = null;
    target.edtTxtPrecoUnit = null;
    target.edtTxtQuantidade = null;
    target.edtTxtObservacoes = null;
    target.btnSalvar = null;
    target.btnCancelar = null;
    target.edtTxtValorTotal = null;
  }
}
