/*
 * Holds the signed-in user's single PatientForm from the Firebase Realtime Database node
 * users/<uid>/patient_form in an RxJava BehaviorSubject. The callback registered with
 * AuthRepository runs reloadPatientForm. For a signed-in user it swaps in a new subject, moves the
 * shared listener to that user's node and completes the old subject; otherwise it completes the
 * current subject. The listener emits the whole form on every change, and savePatientForm writes
 * back to the same node, so a save returns through the listener.
 */
package app.analytics;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixbebex.cardiojournal.core.domain.entities.PatientForm;
import com.ixbebex.cardiojournal.core.domain.entities.User;

import io.reactivex.Observable;
import kotlin.Unit;
import repositories.PatientFormRepository;

import io.reactivex.subjects.BehaviorSubject;

public final class FirebasePatientFormRepository implements PatientFormRepository {


    /**
     * Replaced on each signed-in reload, so a subscriber keeps the subject it got from
     * observePatientForm and sees it complete when the user changes.
     */
    private BehaviorSubject<PatientForm> subject = BehaviorSubject.create();
    private DatabaseReference tableRef;


    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A missing node gives a blank form, so a user without one still gets a form to fill.
            PatientForm form = dataSnapshot.getValue(PatientForm.class);

            // The listener stays attached after sign-out completes the subject, and this check
            // drops its later events.
            if (!subject.hasComplete())
                subject.onNext(form != null ? form : new PatientForm());
        }

        @Override
        public void onCancelled(DatabaseError error) {
            if (!subject.hasComplete())
                subject.onError(error.toException());
        }
    };

    public FirebasePatientFormRepository() {
        // Returning Unit.INSTANCE satisfies the Kotlin function type the auth listener expects.
        AuthRepository.INSTANCE.addAuthListener(() -> {
            reloadPatientForm();
            return Unit.INSTANCE;
        });
    }

    private DatabaseReference buildTableReference() {
        User user = AuthRepository.INSTANCE.getCurrentUser();

        if (user == null)
            throw new RuntimeException("AuthManager.currentUser is null");
        if (kotlin.text.StringsKt.isBlank(user.getUid()))
            throw new RuntimeException("user.uid.isNotBlank() is false");

        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();

        final String uid = user.getUid();
        final String usersDbName = "users";
        final String formDbName = "patient_form";
        return dbRef.child(usersDbName).child(uid).child(formDbName);
    }

    // Starts a fresh subject for the signed-in user and completes the previous one
    private void reloadPatientForm() {
        if (AuthRepository.INSTANCE.isSignedIn()) {
            BehaviorSubject<PatientForm> oldSubject = subject;

            try {
                subject = BehaviorSubject.create();

                // The previous user's node stops reporting into the new subject.
                if (tableRef != null)
                    tableRef.removeEventListener(listener);
                tableRef = buildTableReference();
                tableRef.addValueEventListener(listener);

                // Completing only after the new listener is attached means old subscribers end
                // once the new user's node is being watched.
                oldSubject.onComplete();
            } catch (Exception ex) {
                // If building or attaching the reference fails, both subjects get the error, so
                // old and new subscribers alike terminate.
                oldSubject.onError(ex);
                subject.onError(ex);
            }
        } else {
            // Sign-out only completes the current subject; tableRef and the listener stay as they
            // are.
            subject.onComplete();
        }
    }


    @Override
    public Observable<PatientForm> observePatientForm() {
        return subject;
    }

    @Override
    public void savePatientForm(PatientForm form) {
        // Writes the whole form over the node, replacing every stored field; tableRef is null
        // until the first signed-in reload.
        tableRef.setValue(form);
    }
}
