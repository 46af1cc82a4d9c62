package com.samsung.android.sdk.pen.recognition.preload;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;
import com.samsung.recognitionengine.Trainer;
import com.samsung.recognitionengine.UserModel;
import com.samsung.recognitionengine.UserModelStringReader;
import com.samsung.recognitionengine.UserModelStringWriter;
import com.samsung.recognitionengine.Verifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * Wrapper class for user model of Samsung recognition engine.
 */
@SuppressLint("DefaultLocale")
class NRRUserModel {

    /** Base directory name for signature store. */
    private static final String FILES_DIR = "signatures";

    /** File name for 'trained' model. */
    private static final String MODEL_FILE = "model.dat";

    /** Default constructor result. */
    public static final int EMPTY = 0;

    /** Model loaded from 'model.dat' file. */
    public static final int LOADED_FROM_FILE = 1;

    /** Model trained from user input. */
    public static final int TRAINED_FROM_USER_INPUT = 2;

    /** Debug tag. */
    private static final String LOG_TAG = NRRUserModel.class.getSimpleName();

    /* The result of default model-creation */
    private int mState = EMPTY;

    private Trainer mTrainer;
    private Verifier mVerifier;
    private UserModel mModel;

    private final String mModelFileName;
    private final String mDirPath;

    public NRRUserModel(String baseDirPath) {
        mDirPath = baseDirPath + File.separator + FILES_DIR;
        mModelFileName = mDirPath + File.separator + MODEL_FILE;
        // A missing or invalid file leaves the state EMPTY. Training then starts from scratch on
        // the first addSignature call.
        if (loadModelFromFile())
            mState = LOADED_FROM_FILE;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Get the number of signature samples for the model.
     * @return The number of signature samples
     */
    public synchronized int getSignaturesNumber() {
        final UserModel model = getModel();
        // A built model takes precedence. Otherwise the count comes from the trainer, which holds
        // samples that have not reached the minimum yet.
        return model != null ? (int)model.getSignaturesNumber() :
                               mTrainer != null ? (int)mTrainer.getSignaturesNumber() :
                                                  0;
    }

    /**
     * Verify authenticity of the transferred signature.
     * @param strictnessLevel Rate of strictness of the verification.
     * @param spenObjectStrokes List of {@link SpenObjectStroke}
     * @return True if verification have been passed
     */
    public synchronized boolean verify(final Verifier.StrictnessLevel strictnessLevel,
                                       final List<SpenObjectStroke> spenObjectStrokes) {
        // The state check comes before any use of mModel. In the EMPTY state mModel may be null,
        // so dereferencing it would throw.
        if (mState == EMPTY || !mModel.isValid())
            return false;

        final Verifier verifier = new Verifier(mModel);
        verifier.setStrictnessLevel(strictnessLevel);
        // With extra signatures enabled, a verifier that accepts the signature can extend its
        // model with it. On success the updated model replaces mModel and this verifier replaces
        // mVerifier, so getModel gives the updated one, and the model is persisted.
        verifier.setAddExtraSignatures(true);

        final com.samsung.recognitionengine.Signature signature = convertSpenObjectStrokesToSignature(spenObjectStrokes);
        final boolean isAuthentic = verifier.isAuthentic(signature);

        if (isAuthentic) {
            mModel = verifier.getModel();
            mVerifier = verifier;
            saveModelToFile();
        }

        return isAuthentic;
    }

    /**
     * Add to model given signature sample.
     * @param spenObjectStrokes List of {@link SpenObjectStroke}
     * @return True if adding is successful
     */
    public synchronized boolean addSignature(final List<SpenObjectStroke> spenObjectStrokes) {
        boolean result = false;
        if (spenObjectStrokes == null)
            return result;

        // Once a model has been loaded from file, a new sample is only accepted through strict
        // verification, and it is not passed to a trainer. TRAINED_FROM_USER_INPUT falls through
        // to the trainer branch instead.
        if (mState == LOADED_FROM_FILE) {
            // User model is loading from file. We hope, that we already have trained mode.
            // Do authentication before adding a signature.
            result = verify(Verifier.StrictnessLevel.StrictnessLevel_High, spenObjectStrokes);
        } else {
            // Create trainer, if it has not been created.
            if (mTrainer == null)
                createTrainer();

            final com.samsung.recognitionengine.Signature sig = convertSpenObjectStrokesToSignature(spenObjectStrokes);
            final Trainer.EResult res = mTrainer.addSignature(sig);

            if (res == Trainer.EResult.RES_OK) {
                // Training runs on every accepted sample once the count reaches the minimum, so
                // the model is rebuilt and saved for the third sample, the fourth, and so on.
                if (mTrainer.getSignaturesNumber() >= NRRUserModel.getMinimumRequiredCount()) {
                    mModel = mTrainer.trainModel();
                    if (mModel != null && mModel.isValid()) {
                        mState = TRAINED_FROM_USER_INPUT;
                        mVerifier = new Verifier(mModel);

                        saveModelToFile();
                    }
                }

                // The result is true whenever the trainer accepted the sample, even when the count
                // is below the minimum or training gave no valid model.
                result = true;
            }
        }

        return result;
    }

    /**
     * Reset the model and delete it from the model file.
     */
    public synchronized void drop() {
        // Dropping clears all in-memory state before deleting the file, so the object behaves as
        // newly constructed with no saved model.
        mModel = null;
        mTrainer = null;
        mVerifier = null;
        mState = EMPTY;
        dropFile(mModelFileName);
    }

    /**
     * Get actual model.
     * @return the User Model
     */
    private UserModel getModel() {
        // The verifier's model is preferred because verification with extra signatures may have
        // updated it. mModel is the fallback when the verifier is null or lacks the native method.
        try {
            if (mVerifier != null)
                return mVerifier.getModel();
        } catch (final UnsatisfiedLinkError er) {
            // Ability to work with 'old' NRR library version (without getModel() from Verifier)
            Log.w(LOG_TAG, "Can not resolve native method getModel() in com.samsung.recognitionengine.Verifier. May be you are using old native library.", er);
        }
        return mModel;
    }

    /**
     * Delete file by path.
     * @param path the complete path to file deleted
     */
    private void dropFile(final String path) {
        final File fl = new File(path);
        if (fl.exists())
            fl.delete();
    }

    /**
     * Try to load the model from file.
     */
    private boolean loadModelFromFile() {
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            try {
                fis = new FileInputStream(mModelFileName);
                reader = new BufferedReader(new InputStreamReader(fis));

                StringBuilder sb = new StringBuilder();
                String myLine;
                while ((myLine = reader.readLine()) != null) {
                    // Lines are re-joined with '\n', so the string passed to the reader ends with
                    // a trailing newline whatever the original line endings were.
                    sb.append(myLine).append('\n');
                }

                final UserModelStringReader rdr = new UserModelStringReader(sb.toString());

                mModel = UserModel.readModel(rdr);

                // An invalid model is returned as a failure but stays assigned to mModel. The
                // constructor leaves the state EMPTY in that case, so verify never uses it.
                if (mModel == null || !mModel.isValid()) {
                    return false;
                }

                mVerifier = new Verifier(mModel);
                return true;
            }
            catch (Exception er) {
                Log.w(LOG_TAG, "Failed to read model from file " + mModelFileName + "!", er);
            }
            return false;
        } finally {
            // Both the stream and the reader are closed. Closing one after the other has already
            // closed it has no further effect on the same stream.
            close(fis, "Failed to input stream!");
            close(reader, "Failed to close reader!");
        }
    }

    /**
     * Saving the model to the file in the internal memory.
     */
    private boolean saveModelToFile() {
        File fl = new File(mDirPath);
        // mkdirs returns false when the directory already exists, so isDirectory distinguishes
        // that case from a real failure.
        if (!fl.mkdirs() && !fl.isDirectory()) {
            Log.w(LOG_TAG, "Failed to create directory " + mDirPath);
            return false;
        }

        FileOutputStream fos = null;
        BufferedWriter writter = null;
        try {
            try {
                final UserModelStringWriter userModelStringWriter = new UserModelStringWriter();
                // The file is opened only after serialization succeeds, so a failed write leaves
                // any existing model file untouched.
                if (mModel.writeModel(userModelStringWriter)) {
                    fos = new FileOutputStream(mModelFileName);
                    writter = new BufferedWriter(new OutputStreamWriter(fos));
                    writter.write(userModelStringWriter.getString());

                    return true;
                }
            } catch (final Exception e) {
                Log.w(LOG_TAG, "Can not open file " + mModelFileName + "!", e);
            }
            return false;
        } finally {
            // The writer is closed first so its buffered data is flushed into the still open stream
            close(writter, "Failed to close writer!");
            // Closing the stream after the writer is needed only when the writer was never
            // created.
            close(fos, "Failed to close output streem!");
        }
    }

    /**
     * Close and dispose a closeable object.
     * @param closeable The closable object
     * @param logMessage A error message in case of faulty
     */
    private void close(final Closeable closeable, final String logMessage) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e2) {
            Log.w(LOG_TAG, logMessage, e2);
        }
    }

    /**
     * Create and setting default params of trainer.
     */
    private void createTrainer() {
        mTrainer = new Trainer();
        mTrainer.setValidateNextSignature(true);
        // Exceptions from the simplicity settings are swallowed, so the trainer stays usable with
        // only next-signature validation enabled.
        try {
            mTrainer.setSimplicityChecking(true);
            mTrainer.setSimplicityLevel(Trainer.SimplicityLevel.SimplicityLevel_Medium);
        } catch (final Exception e) {}
    }

    /**
     * Convert a given Spen-object-strokes to Nrr Signature.
     *
     * @param spenObjectStrokes List of {@link SpenObjectStroke}
     * @return Signature
     */
    public static com.samsung.recognitionengine.Signature convertSpenObjectStrokesToSignature(
            final List<SpenObjectStroke> spenObjectStrokes) {

        final com.samsung.recognitionengine.Signature signature = new com.samsung.recognitionengine.Signature();
        // Starting at Integer.MIN_VALUE means the first point of the first stroke can never be
        // clamped by the backwards check.
        int lastValidTimeStamp = Integer.MIN_VALUE;
        for (int i = 0; i < spenObjectStrokes.size(); ++i) {
            // Get current SpenObjectStroke
            final SpenObjectStroke spenObjectStroke = spenObjectStrokes.get(i);

            // Get stroke points and validate it
            final PointF[] pointFs = spenObjectStroke.getPoints();
            // A stroke whose per-point arrays are missing or differ in length from the points is
            // skipped as a whole rather than truncated, because every array is indexed by the same
            // j.
            if (pointFs == null)
                continue;

            // Get size of points
            final int size = spenObjectStroke.getPoints().length;

            // Get stroke pressures and validate it
            final float[] pressures = spenObjectStroke.getPressures();
            if (pressures == null || size != pressures.length)
                    continue;

            // Get stroke timestamps and validate it
            final int[] timeStamps = spenObjectStroke.getTimeStamps();
            if (timeStamps == null || size != timeStamps.length)
                    continue;

            // Get orientations and validate it
            final float[] orientations = spenObjectStroke.getOrientations();
            if (orientations == null || size != orientations.length)
                    continue;

            // Get tilts and validate it
            final float[] tilts = spenObjectStroke.getTilts();
            if (tilts == null || size != tilts.length)
                    continue;

            // Create stroke for current Signature
            final Stroke stroke = new Stroke();

            // iteration for points
            for (int j = 0; j < size; ++j) {
                // create TouchPoint for current Stroke
                final TouchPoint sshapePoint = new TouchPoint();

                // create structure point and setting
                final com.samsung.recognitionengine.PointF pointF = new com.samsung.recognitionengine.PointF(pointFs[j].x, pointFs[j].y);
                sshapePoint.setPoint(pointF);

                // setting pressures
                sshapePoint.setPressure(pressures[j]);

                // setting orientations
                sshapePoint.setOrientation(orientations[j]);

                // setting tilts
                sshapePoint.setTilt(tilts[j]);

                // Getting the current stroke timestamps
                final int timeStamp = timeStamps[j];

                // Points more than 10000 timestamp units away from the last accepted point are
                // dropped, except the first point of each stroke, which is always kept. The last
                // accepted value carries over between strokes, so a stroke's first point restarts
                // the reference. Example: with last 5000, a point at 16000 is dropped and a point
                // at 14000 is kept.
                if (j == 0 || Math.abs(timeStamp - lastValidTimeStamp) <= 10000) {
                    // A timestamp that goes backwards is clamped to the last accepted value and
                    // does not move the reference, so the timestamps kept in the signature never
                    // decrease.
                    if (timeStamp < lastValidTimeStamp)
                        sshapePoint.setTimestamp(lastValidTimeStamp);
                   else {
                        sshapePoint.setTimestamp(timeStamp);
                        lastValidTimeStamp = timeStamp;
                   }

                   // Adding TouchPoint to current Stroke
                   stroke.add(sshapePoint);
                }
            }

            // Adding Stroke to current Signature
            signature.add(stroke);
        }

        return signature;
    }

    /**
     * Get minimum required count of a signature for the record.
     * @return The number of correct signature to added
     */
    public static int getMinimumRequiredCount() {
        // This threshold is shared by training in addSignature and by callers that need the
        // required sample count.
        return 3;
    }
}
