package com.dorviren.medicinereminder

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsHome() {
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithText("💊 ကိုယ်တိုင်").assertExists() }.isSuccess }
        compose.onNodeWithText("Profile များ").assertExists()
    }
}
