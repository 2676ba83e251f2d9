package lib

import android.os.MemoryFile
import java.io.FileDescriptor

/**
 * Reaches MemoryFile's hidden getFileDescriptor by reflection.
 */
object MemoryFileMirror {

    @JvmField
    val getFileDescriptor = GetFileDescriptor()

    class GetFileDescriptor {
        fun call(memoryFile: MemoryFile): FileDescriptor {
            return MemoryFile::class.java.getDeclaredMethod("getFileDescriptor").invoke(memoryFile) as FileDescriptor
        }
    }
}
