package support;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Date;

/**
 * Accepts files whose name matches a pattern and that are older than a number of days.
 */
public class FileListFilter implements FileFilter {

        private String namePattern;
        private int   days;
       
        /** FileListFilter Constructor
         * @param namePattern
         * @param days
         */
        public FileListFilter(String namePattern, int days) {
                this.namePattern = namePattern;
                this.days = days;
        }

        /* (non-Javadoc)
         * @see java.io.FileFilter#accept(java.io.File)
         */
        @Override
        public boolean accept(File filePath){
                boolean  nameOK, dateOK;

                // Passes filter if it matches the name pattern
                nameOK = filePath.getName().matches(namePattern);

                // Passes filter if file is old enough
                Calendar today = Calendar.getInstance();
                // The cutoff is the same clock time days ago and is recomputed on every call. With
                // days 7, a file passes only if it was last modified before that moment. A
                // negative days value moves the cutoff into the future.
                today.add( Calendar.DAY_OF_MONTH, -days );
                Date viewDate = today.getTime();
                Date fileDate = new Date(filePath.lastModified());
                dateOK = fileDate.before(viewDate);

                return( nameOK & dateOK );
        }
}
