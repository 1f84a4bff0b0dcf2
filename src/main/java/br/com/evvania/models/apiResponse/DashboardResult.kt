/*
 * Pairs yearly and monthly dashboard rows; both lists default to empty rather than null.
 */
package br.com.evvania.models.apiResponse

import br.com.evvania.models.database.DashboardAnual
import br.com.evvania.models.database.DashboardMensal

class DashboardResult(
    var anual: List<DashboardAnual> = ArrayList(),
    var mensal: List<DashboardMensal> = ArrayList()
)
