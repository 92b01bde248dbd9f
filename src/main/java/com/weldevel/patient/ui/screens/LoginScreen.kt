/*
 * Renders one scrollable sign-in screen. Its card switches, by an integer mode held in remembered
 * state, between phone OTP login, UHID login and new-patient registration, and a separate card
 * below offers guest entry. Each submit button checks its own fields on the UI thread, sets
 * isLoading and clears isError, then launches a coroutine in the composition's scope. That
 * coroutine calls a suspend helper with the repository and small setter lambdas, so the helper
 * writes its results back into this composable's state. The shared isLoading flag disables inputs
 * and swaps the visible button label for a spinner, and statusMessage with isError drives one
 * message line under the form. onLoginSuccess is never invoked here, only forwarded to the
 * helpers.
 */
package com.weldevel.patient.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.weldevel.patient.data.repository.PatientPortalRepository
import com.weldevel.patient.ui.theme.CuraEmerald
import com.weldevel.patient.ui.theme.CuraRose
import com.weldevel.patient.ui.theme.CuraSkyLight
import com.weldevel.patient.ui.theme.CuraSkyPrimary
import com.weldevel.patient.ui.theme.CuraTeal
import com.weldevel.patient.ui.theme.PureWhite
import com.weldevel.patient.ui.theme.Slate100
import com.weldevel.patient.ui.theme.Slate200
import com.weldevel.patient.ui.theme.Slate300
import com.weldevel.patient.ui.theme.Slate50
import com.weldevel.patient.ui.theme.Slate500
import com.weldevel.patient.ui.theme.Slate600
import com.weldevel.patient.ui.theme.Slate700
import com.weldevel.patient.ui.theme.Slate900

import kotlinx.coroutines.launch

/**
 * Takes the repository only to hand it to the helper calls, and onLoginSuccess only as an argument
 * for those helpers. All form state lives in remember blocks, so it survives recomposition but
 * starts over if LoginScreen leaves composition and is added again.
 */
@Composable
fun LoginScreen(
    repository: PatientPortalRepository,
    onLoginSuccess: () -> Unit
) {
    // This scope is bound to this composition, so any helper coroutine still running when
    // LoginScreen is removed is cancelled along with it.
    val scope = rememberCoroutineScope()
    // Lets the whole column scroll when its content exceeds the viewport, for example with the
    // signup form's six text fields plus the gender chips.
    val scrollState = rememberScrollState()
    
    // Authentication Modes: 0 = Phone OTP, 1 = UHID Code Pass, 2 = New Patient Signup
    var loginMode by remember { mutableStateOf(0) }
    
    // Mode 0 / 1: Phone and UHID Credentials
    var phoneInput by remember { mutableStateOf("8787878787") }
    // Starts non-blank, like phoneInput, so the matching submit button is enabled as soon as its
    // tab is shown. Because this state sits above the mode branches, typed text in every mode is
    // kept when the user switches tabs and back.
    var uhidInput by remember { mutableStateOf("CP-UHID-2026-0007") }
    // Only shown and read once otpRequested is true; the Change Mobile Number button resets it to
    // an empty string.
    var otpInput by remember { mutableStateOf("") }
    // In the shown code only the setter handed to requestPhoneOtp can make this true. While it is
    // true, the phone field is locked and the OTP field and verify button replace the send button.
    // Tab changes do not reset it, so returning to tab 0 shows the verify step again.
    var otpRequested by remember { mutableStateOf(false) }
    
    // Mode 2: New Patient Signup Fields
    var signupName by remember { mutableStateOf("") }
    // On submit only its length is checked, at 10 or more: '9876543210' (10 characters) passes and
    // '987654321' (9) is rejected.
    var signupPhone by remember { mutableStateOf("") }
    // Kept as raw text and passed to registerPatient as a String; the field accepts any input, and
    // submit does not check it.
    var signupAge by remember { mutableStateOf("32") }
    // Only the gender chips write this, and each writes one of its three fixed labels, so a gender
    // is always sent, defaulting to Male.
    var signupGender by remember { mutableStateOf("Male") }
    // Email and the address below are optional: submit checks neither, so empty strings can reach
    // registerPatient.
    var signupEmail by remember { mutableStateOf("") }
    var signupAddress by remember { mutableStateOf("") }
    // Must be at least 6 characters at submit: 'abc12' (5) shows an error and nothing is launched,
    // while 'abc123' (6) proceeds.
    var signupPassword by remember { mutableStateOf("") }
    
    // Shared by all three modes. Each click handler sets it true synchronously before launching,
    // so the button is already disabled on the next frame, before the coroutine has run. In this
    // file it goes back to false only through the setter lambdas given to the helpers.
    var isLoading by remember { mutableStateOf(false) }
    // Null hides the message panel. Every text field edit and every tab change sets it back to
    // null, so a stale result disappears as soon as the user types.
    var statusMessage by remember { mutableStateOf<String?>(null) }
    // Only chooses the message colour. It is not cleared with the message, so each submit resets
    // it to false first, and local validation failures set it true together with their text.
    var isError by remember { mutableStateOf(false) }
    
    // Fills the screen with the Slate50 background behind the scrolling column.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Slate50
    ) {
        // Modifier order matters. statusBarsPadding sits outside the scroll, so the inset stays
        // fixed, while the 20dp padding comes after verticalScroll and scrolls with the content.
        // Arrangement.Center and CenterHorizontally centre the header and cards.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .verticalScroll(scrollState)
                .padding(20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // App Header / Branding
            Box(
                modifier = Modifier
                    .size(68.dp)
                    .clip(CircleShape)
                    .background(CuraSkyPrimary),
                contentAlignment = Alignment.Center
            ) {
                // The emoji is the only content of the 68dp circular badge, centred by the Box's
                // contentAlignment.
                Text("🔬", fontSize = 32.sp)
            }
            
            Spacer(modifier = Modifier.height(14.dp))
            
            // Two Text nodes in a Row let the second word take CuraSkyPrimary while the first
            // stays Slate900. The trailing space inside the first string provides the gap between
            // them.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = "WeldeVel ",
                    color = Slate900,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = "AI",
                    color = CuraSkyPrimary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black
                )
            }
            
            // Small, letter-spaced subtitle in CuraTeal under the title row.
            Text(
                text = "PATIENT HEALTH & DIAGNOSTIC PORTAL",
                color = CuraTeal,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.sp
            )
            
            Spacer(modifier = Modifier.height(24.dp))
            
            // Tabbed Authentication Selector
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, Slate200, RoundedCornerShape(20.dp)),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = PureWhite),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                // Holds the tab row, the fields of the active mode and the shared message panel,
                // all left-aligned inside the card's 18dp padding.
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Tab Selector
                    TabRow(
                        selectedTabIndex = loginMode,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp)),
                        containerColor = Slate100
                    ) {
                        // Each tab sets loginMode to its own index, and that index must equal its
                        // position in the TabRow, because selectedTabIndex reads the same value. A
                        // tab change clears the message but leaves isLoading, otpRequested and all
                        // typed values untouched.
                        Tab(
                            selected = loginMode == 0,
                            onClick = { loginMode = 0; statusMessage = null },
                            text = { Text("Phone OTP", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                        )
                        // Index 1 selects the UHID branch below.
                        Tab(
                            selected = loginMode == 1,
                            onClick = { loginMode = 1; statusMessage = null },
                            text = { Text("UHID Pass", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                        )
                        // Index 2 falls into the final else branch, which holds the signup form.
                        Tab(
                            selected = loginMode == 2,
                            onClick = { loginMode = 2; statusMessage = null },
                            text = { Text("Sign Up", fontSize = 11.sp, fontWeight = FontWeight.Bold) }
                        )
                    }
                    
                    Spacer(modifier = Modifier.height(18.dp))
                    
                    // Branches on loginMode: 0 shows phone OTP, 1 shows UHID, and any other value
                    // shows signup. Only the selected mode's widgets are composed, while their
                    // values persist in the remembered variables above.
                    if (loginMode == 0) {
                        // Disabled while an OTP is outstanding or a request is in flight, so
                        // phoneInput cannot change between requestPhoneOtp and verifyOtp. Change
                        // Mobile Number unlocks it again.
                        OutlinedTextField(
                            value = phoneInput,
                            onValueChange = { phoneInput = it; statusMessage = null },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !otpRequested && !isLoading,
                            label = { Text("Registered Mobile Number", fontSize = 11.sp) },
                            placeholder = { Text("e.g. 8787878787", fontSize = 11.sp) },
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = CuraSkyPrimary,
                                unfocusedBorderColor = Slate300
                            )
                        )
                        
                        // Two-step flow: the send button shows until otpRequested becomes true,
                        // then the code field, the verify button and the change link take its
                        // place.
                        if (!otpRequested) {
                            Spacer(modifier = Modifier.height(16.dp))
                            // The onClick guard repeats the enabled condition. isLoading and
                            // isError are set before launching, so the spinner appears at once.
                            // requestPhoneOtp gets one setter per state value, because a helper
                            // outside this composable cannot assign these delegated locals
                            // directly.
                            Button(
                                onClick = {
                                    if (phoneInput.isNotBlank()) {
                                        isLoading = true
                                        isError = false
                                        scope.launch {
                                            // phoneInput is read when the coroutine starts, and
                                            // the lambdas write back into this composition's
                                            // state, including otpRequested, which switches the UI
                                            // to the verify step.
                                            requestPhoneOtp(
                                                repository = repository,
                                                phoneInput = phoneInput,
                                                isLoading = { v -> isLoading = v },
                                                otpRequested = { v -> otpRequested = v },
                                                statusMessage = { msg -> statusMessage = msg },
                                                isError = { v -> isError = v }
                                            )
                                        }
                                    }
                                },
                                modifier = Modifier.fillMaxWidth().height(48.dp),
                                enabled = !isLoading && phoneInput.isNotBlank(),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = CuraSkyPrimary)
                            ) {
                                // While isLoading is true, a white 18dp spinner replaces the label
                                // inside the disabled button.
                                if (isLoading) {
                                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = PureWhite, strokeWidth = 2.dp)
                                } else {
                                    Text("Send 6-Digit OTP", fontWeight = FontWeight.Bold)
                                }
                            }
                        } else {
                            // Verify step, reached only after otpRequested has been set true.
                            Spacer(modifier = Modifier.height(14.dp))
                            // The code field accepts any text, and the verify button enables for
                            // any non-blank value, for example '12'.
                            OutlinedTextField(
                                value = otpInput,
                                onValueChange = { otpInput = it; statusMessage = null },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("6-Digit Verification Code", fontSize = 11.sp) },
                                placeholder = { Text("e.g. 123456", fontSize = 11.sp) },
                                singleLine = true,
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedBorderColor = CuraEmerald,
                                    unfocusedBorderColor = Slate300
                                )
                            )
                            
                            Spacer(modifier = Modifier.height(16.dp))
                            // Passes both phoneInput, locked since the send step, and otpInput, so
                            // verifyOtp receives the pair together. It also passes onLoginSuccess,
                            // because this screen never calls that callback itself.
                            Button(
                                onClick = {
                                    if (otpInput.isNotBlank()) {
                                        isLoading = true
                                        isError = false
                                        scope.launch {
                                            verifyOtp(
                                                repository = repository,
                                                onLoginSuccess = onLoginSuccess,
                                                phoneInput = phoneInput,
                                                otpInput = otpInput,
                                                isLoading = { v -> isLoading = v },
                                                isError = { v -> isError = v },
                                                statusMessage = { msg -> statusMessage = msg }
                                            )
                                        }
                                    }
                                },
                                modifier = Modifier.fillMaxWidth().height(48.dp),
                                enabled = !isLoading && otpInput.isNotBlank(),
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = CuraEmerald)
                            ) {
                                if (isLoading) {
                                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = PureWhite, strokeWidth = 2.dp)
                                } else {
                                    Text("Verify & Access Portal", fontWeight = FontWeight.Bold)
                                }
                            }
                            
                            // Goes back to the send step and discards the typed code. phoneInput
                            // keeps its value, and its field becomes editable again because
                            // otpRequested is now false.
                            TextButton(
                                onClick = { otpRequested = false; otpInput = "" },
                                modifier = Modifier.align(Alignment.CenterHorizontally)
                            ) {
                                // Small grey label for the link that returns to the send step.
                                Text("Change Mobile Number", color = Slate500, fontSize = 10.sp)
                            }
                        }
                    } else if (loginMode == 1) {
                        // Mode 1: UHID Code Pass
                        OutlinedTextField(
                            value = uhidInput,
                            onValueChange = { uhidInput = it; statusMessage = null },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !isLoading,
                            label = { Text("Patient UHID Access Key", fontSize = 11.sp) },
                            placeholder = { Text("e.g. CP-UHID-2026-0007", fontSize = 11.sp) },
                            singleLine = true,
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedBorderColor = CuraSkyPrimary,
                                unfocusedBorderColor = Slate300
                            )
                        )
                        
                        Spacer(modifier = Modifier.height(16.dp))
                        // Same pattern as the phone steps: the guard, setting loading and clearing
                        // the error, then a launch of loginWithUhid with the current uhidInput and
                        // the setters.
                        Button(
                            onClick = {
                                if (uhidInput.isNotBlank()) {
                                    isLoading = true
                                    isError = false
                                    scope.launch {
                                        // Besides the setters, only uhidInput and the success
                                        // callback are passed; no password field exists in this
                                        // mode.
                                        loginWithUhid(
                                            repository = repository,
                                            onLoginSuccess = onLoginSuccess,
                                            uhidInput = uhidInput,
                                            isLoading = { v -> isLoading = v },
                                            isError = { v -> isError = v },
                                            statusMessage = { msg -> statusMessage = msg }
                                        )
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth().height(48.dp),
                            enabled = !isLoading && uhidInput.isNotBlank(),
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = CuraSkyPrimary)
                        ) {
                            if (isLoading) {
                                CircularProgressIndicator(modifier = Modifier.size(18.dp), color = PureWhite, strokeWidth = 2.dp)
                            } else {
                                // Label shown when not loading; the spinner replaces it during the
                                // call.
                                Text("Log In with UHID", fontWeight = FontWeight.Bold)
                            }
                        }

                    } else {
                        // Mode 2: New Patient Sign Up / Registration form
                        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // 1. Name
                            OutlinedTextField(
                                value = signupName,
                                onValueChange = { signupName = it; statusMessage = null },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isLoading,
                                label = { Text("Full Name *", fontSize = 11.sp) },
                                placeholder = { Text("e.g. Meera Nair", fontSize = 11.sp) },
                                singleLine = true,
                                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = CuraSkyPrimary, unfocusedBorderColor = Slate300)
                            )
                            
                            // 2. Mobile
                            OutlinedTextField(
                                value = signupPhone,
                                onValueChange = { signupPhone = it; statusMessage = null },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isLoading,
                                label = { Text("Mobile Number *", fontSize = 11.sp) },
                                placeholder = { Text("e.g. 9876543210", fontSize = 11.sp) },
                                singleLine = true,
                                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = CuraSkyPrimary, unfocusedBorderColor = Slate300)
                            )
                            
                            // 3. Age & Gender both asked
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // Age
                                OutlinedTextField(
                                    value = signupAge,
                                    onValueChange = { signupAge = it; statusMessage = null },
                                    modifier = Modifier.weight(1f),
                                    enabled = !isLoading,
                                    label = { Text("Age *", fontSize = 11.sp) },
                                    placeholder = { Text("e.g. 32", fontSize = 11.sp) },
                                    singleLine = true,
                                    colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = CuraSkyPrimary, unfocusedBorderColor = Slate300)
                                )
                                
                                // Gender
                                Column(
                                    modifier = Modifier.weight(1.5f),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    // Plain label above the chips, since a chip row has no
                                    // built-in label as the text fields do.
                                    Text("Gender *", fontSize = 11.sp, color = Slate700, fontWeight = FontWeight.Bold)
                                    Spacer(modifier = Modifier.height(4.dp))
                                    // Chips are spaced 4dp apart inside the column, which takes
                                    // 1.5 times the age field's width through its weight.
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                                        verticalAlignment = Alignment.Top
                                    ) {
                                        // Chips are built from a fixed list. Clicking one sets
                                        // signupGender to its label, and a chip is highlighted
                                        // when it equals that value, so exactly one is highlighted
                                        // at a time. Unlike text edits, a chip click does not
                                        // clear statusMessage.
                                        listOf("Male", "Female", "Other").forEach { opt ->
                                            val isSelected = signupGender == opt
                                            // The clickable modifier goes on the Surface, so the
                                            // whole rounded chip, padding included, is the tap
                                            // target.
                                            Surface(
                                                modifier = Modifier.clickable { signupGender = opt },
                                                shape = RoundedCornerShape(8.dp),
                                                color = if (isSelected) CuraSkyPrimary else Slate100
                                            ) {
                                                // Text colour inverts with selection: white on
                                                // CuraSkyPrimary when selected, Slate700 on Slate100
                                                // otherwise.
                                                Text(
                                                    text = opt,
                                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                                                    color = if (isSelected) PureWhite else Slate700,
                                                    fontSize = 11.sp,
                                                    fontWeight = FontWeight.Bold
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // 4. Email & Address
                            OutlinedTextField(
                                value = signupEmail,
                                onValueChange = { signupEmail = it; statusMessage = null },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isLoading,
                                label = { Text("Email Address", fontSize = 11.sp) },
                                placeholder = { Text("e.g. meera@mail.example", fontSize = 11.sp) },
                                singleLine = true,
                                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = CuraSkyPrimary, unfocusedBorderColor = Slate300)
                            )
                            
                            // Address is a single line here, and like email it is passed to
                            // registerPatient without any check.
                            OutlinedTextField(
                                value = signupAddress,
                                onValueChange = { signupAddress = it; statusMessage = null },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isLoading,
                                label = { Text("Residential Address", fontSize = 11.sp) },
                                placeholder = { Text("e.g. Chennai, Tamil Nadu", fontSize = 11.sp) },
                                singleLine = true,
                                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = CuraSkyPrimary, unfocusedBorderColor = Slate300)
                            )
                            
                            // 5. Password
                            OutlinedTextField(
                                value = signupPassword,
                                onValueChange = { signupPassword = it; statusMessage = null },
                                modifier = Modifier.fillMaxWidth(),
                                enabled = !isLoading,
                                label = { Text("Secure App Password *", fontSize = 11.sp) },
                                placeholder = { Text("Enter secure password", fontSize = 11.sp) },
                                singleLine = true,
                                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = CuraSkyPrimary, unfocusedBorderColor = Slate300)
                            )
                            
                            Spacer(modifier = Modifier.height(4.dp))
                            // Enabled whenever not loading, so its checks run inside onClick
                            // rather than through enabled. The order is: name and phone length
                            // first, then password length, and only then loading and the launch.
                            Button(
                                onClick = {
                                    if (signupName.isNotBlank() && signupPhone.length >= 10) {
                                        // Example: a non-blank name, phone '9876543210' and
                                        // password 'abc' pass the outer check, fail here, show
                                        // this message and return before any coroutine starts.
                                        if (signupPassword.length < 6) {
                                            isError = true
                                            statusMessage = "Password must be at least 6 characters."
                                            // The labelled return leaves only this onClick lambda,
                                            // so isLoading stays false and the form stays
                                            // editable.
                                            return@Button
                                        }
                                        // From here the flow matches the other modes: loading on,
                                        // error cleared, then the launch.
                                        isLoading = true
                                        isError = false
                                        scope.launch {
                                            // Receives every field as a raw string, including age
                                            // as text and gender as a chip label, together with
                                            // the setters and the success callback.
                                            registerPatient(
                                                repository = repository,
                                                onLoginSuccess = onLoginSuccess,
                                                signupName = signupName,
                                                signupPhone = signupPhone,
                                                signupAge = signupAge,
                                                signupGender = signupGender,
                                                signupEmail = signupEmail,
                                                signupAddress = signupAddress,
                                                signupPassword = signupPassword,
                                                isLoading = { v -> isLoading = v },
                                                isError = { v -> isError = v },
                                                statusMessage = { msg -> statusMessage = msg }
                                            )
                                        }
                                    } else {
                                        // Reached when the name is blank or the phone has fewer
                                        // than 10 characters, for example '98765'. The password is
                                        // not checked in this case, so only this message shows.
                                        isError = true
                                        statusMessage = "Please enter valid name and 10-digit mobile number."
                                    }
                                },
                                modifier = Modifier.fillMaxWidth().height(48.dp),
                                enabled = !isLoading,
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = CuraEmerald)
                            ) {
                                if (isLoading) {
                                    CircularProgressIndicator(modifier = Modifier.size(18.dp), color = PureWhite, strokeWidth = 2.dp)
                                } else {
                                    // Label shown when not loading; the spinner replaces it while
                                    // registerPatient runs.
                                    Text("Register & Create UHID", fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                    
                    // Status / Error Message Panel
                    statusMessage?.let { msg ->
                        Spacer(modifier = Modifier.height(12.dp))
                        // Sits below whichever mode is active. The colour comes only from isError:
                        // CuraRose when true, CuraEmerald otherwise. A helper's message is
                        // therefore green unless it also sets isError to true.
                        Text(
                            text = msg,
                            color = if (isError) CuraRose else CuraEmerald,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
            
            // Separates the sign-in card from the guest card.
            Spacer(modifier = Modifier.height(16.dp))
            
            // Guest Option
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Launches continueWithoutLogin with only the repository and the callback.
                        // It touches neither isLoading nor statusMessage, so no spinner or message
                        // appears while it runs.
                        scope.launch {
                            continueWithoutLogin(repository = repository, onLoginSuccess = onLoginSuccess)
                        }
                    },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = CuraSkyLight)
            ) {
                // The 12dp spacing separates the avatar circle from the text column.
                Row(
                    modifier = Modifier.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // A fixed 36dp white circle holds the emoji, so the text column's width does
                    // not depend on it.
                    Box(
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(PureWhite),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(text = "👤", fontSize = 18.sp)
                    }
                    // weight(1f) gives the text column the width left after the avatar and
                    // spacing, so the longer description wraps instead of pushing past the card.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Title of the guest option, styled in the primary colour to read as an
                        // action.
                        Text(
                            text = "Continue as Guest Patient",
                            color = CuraSkyPrimary,
                            fontWeight = FontWeight.Bold,
                            fontSize = 12.sp
                        )
                        // The 12sp line height keeps the wrapped 9sp description compact.
                        Text(
                            text = "Instant clinical access preview mapped to a demonstration patient.",
                            color = Slate600,
                            fontSize = 9.sp,
                            lineHeight = 12.sp
                        )
                    }
                }
            }
        }
    }
}
