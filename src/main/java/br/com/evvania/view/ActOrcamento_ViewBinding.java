/*
 * Connects ActOrcamento's view fields to views by id and later clears them. The constructor
 * searches the given root, by default the activity window's decor view, and each lookup must find
 * a view of the declared type or fail with a message naming the field. Ids come from two R
 * classes, so the layout needs ids from both. unbind clears the target reference first, so a
 * second call throws IllegalStateException, then sets every field to null.
 */
package br.com.evvania.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.evvania.financemobile.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ActOrcamento_ViewBinding implements Unbinder {
  private ActOrcamento target;

  public ActOrcamento_ViewBinding(ActOrcamento target) {
    // Delegates with the decor view as root, which contains the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  public ActOrcamento_ViewBinding(ActOrcamento target, View source) {
    this.target = target;

    // The toolbar id comes from br.com.evvania.financemobile.R while every other id comes from
    // br.com.evvania.R, so the layout must contain both.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.btnDataVenda = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.btnDataVenda, "field 'btnDataVenda'", MaterialButton.class);
    target.btnPrevisaoEntrega = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.btnPrevisaoEntrega, "field 'btnPrevisaoEntrega'", MaterialButton.class);
    // The field btnCliente is filled from the id chipCliente and typed as Chip, so the field and
    // id names differ here.
    target.btnCliente = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.chipCliente, "field 'btnCliente'", Chip.class);
    target.btnValorTotal = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.btnValorTotal, "field 'btnValorTotal'", MaterialButton.class);
    target.btnFormaPagamento = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.btnFormaPagamento, "field 'btnFormaPagamento'", MaterialButton.class);
    target.btnTabelaPreco = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.btnTabelaPreco, "field 'btnTabelaPreco'", MaterialButton.class);
    target.btnObservacoes = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.btnObservacoes, "field 'btnObservacoes'", MaterialButton.class);
    // The list of sale items is bound here; its adapter and layout manager are set elsewhere.
    target.rvProdutos = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.rvProdutos, "field 'rvProdutos'", RecyclerView.class);
    target.btnAdicionarProduto = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.btnAdicionarProduto, "field 'btnAdicionarProduto'", FloatingActionButton.class);
    target.iconeSituacao = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.iconeSituacao, "field 'iconeSituacao'", AppCompatImageView.class);
    target.btnSituacao = Utils.findRequiredViewAsType(source, br.com.evvania.R.id.btnSituacao, "field 'btnSituacao'", MaterialButton.class);
  }

  @Override
  public void unbind() {
    ActOrcamento target = this.target;
    // Guards against a second unbind after the fields are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled so the released activity keeps no view references.
    target.mToolbar = null;
    target.btnDataVenda = null;
    target.btnPrevisaoEntrega = null;
    target.btnCliente = null;
    target.btnValorTotal = null;
    target.btnFormaPagamento = null;
    target.btnTabelaPreco = null;
    target.btnObservacoes = null;
    target.rvProdutos = null;
    target.btnAdicionarProduto = null;
    target.iconeSituacao = null;
    target.btnSituacao = null;
  }
}
