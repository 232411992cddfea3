package nz.co.valdevia.whodunit

import androidx.compose.runtime.Composable

/** The welcome lines at the top of the dashboard. */
@Composable
fun DashboardIntro() {
    Heading("Host a mystery", 22)
    Body("Buy a theme, create a party with your guests, assign their characters, then run the night from the party screen.")
}
